/*
 * Keeps one shared instance that caches every image in the media store, grouped by bucket into
 * ImageBucket objects holding ImageItem entries. init must run with a Context before the first
 * getImagesBucketList call, because the query uses the ContentResolver taken there. The grouping
 * is built once and reused until a caller asks for a refresh.
 */
package com.peldabex.timerecorder.util.photos;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统媒体库读取手机里的图片，按所在相册（文件夹）分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private Context context;
	private ContentResolver cr;
	// 相册ID -> 相册，保持查询得到的顺序
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first Context is kept; later calls do nothing.
		if (this.context == null) {
			this.context = context;
			cr = context.getContentResolver();
		}
	}

	/**
	 * 读取媒体库中的图片，新的在前
	 */
	private void buildImagesBucketList() {
		bucketList.clear();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// With rows sorted newest first, each bucket lists its images newest first, and the
		// LinkedHashMap orders buckets by their newest image.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			try {
				int idColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int dataColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int bucketIdColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cur.moveToNext()) {
					String path = cur.getString(dataColumn);
					// Rows without a file path are skipped and not counted.
					if (path == null) {
						continue;
					}
					String bucketId = cur.getString(bucketIdColumn);
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cur.getString(bucketNameColumn);
						bucket.imageList = new ArrayList<ImageItem>();
						bucketList.put(bucketId, bucket);
					}
					ImageItem imageItem = new ImageItem();
					imageItem.imageId = cur.getLong(idColumn);
					imageItem.imagePath = path;
					bucket.imageList.add(imageItem);
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		// Set even when the query returns no cursor, so an empty result is cached as well.
		hasBuildImagesBucketList = true;
	}

	/**
	 * 得到图片相册列表
	 *
	 * @param refresh 为 true 时重新查询媒体库，否则用上次的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Each call returns a new list, but it holds the cached ImageBucket objects themselves, so
		// changing one changes the cache until the next refresh rebuilds it.
		return new ArrayList<ImageBucket>(bucketList.values());
	}
}
