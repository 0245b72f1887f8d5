package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.photos.AlbumHelper;
import com.peldabex.timerecorder.util.photos.ImageBucket;
import com.peldabex.timerecorder.util.photos.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机相册列表。点开一个相册进入PhotoGridActivity选图，选好的图片在MyBitmap.newPathMap中，
 * 以RESULT_OK返回UpPhotoActivity。"res"为已选图片的路径，在相册中显示为已选。
 */
public class PhotoAlbumActivity extends BaseActivity {
	private List<ImageBucket> bucketList;
	private ArrayList<String> chosenPaths;

	@Override
	public void setTitle() {
		actionBar.setTitle("相册");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_photo_album);
		chosenPaths = getIntent().getStringArrayListExtra("res");
		if (chosenPaths == null) {
			chosenPaths = new ArrayList<String>();
		}
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// 每次打开重新读取，包括刚拍的照片
		bucketList = helper.getImagesBucketList(true);
		ListView listView = (ListView) findViewById(R.id.albumList);
		if (bucketList.size() == 0) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		}
		listView.setAdapter(new AlbumAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<ImageItem> imageList = new ArrayList<ImageItem>(bucketList.get(position).imageList);
				// 已选的图片打勾
				for (ImageItem item : imageList) {
					item.isSelected = chosenPaths.contains(item.imagePath);
				}
				Intent intent = new Intent(PhotoAlbumActivity.this, PhotoGridActivity.class);
				intent.putExtra(PhotoGridActivity.EXTRA_IMAGE_LIST, imageList);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选图完成，选中的路径已在MyBitmap中
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, new Intent());
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bucketList.size();
		}

		@Override
		public ImageBucket getItem(int position) {
			return bucketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.item_photo_album,
						parent, false);
			}
			ImageBucket bucket = getItem(position);
			((TextView) convertView.findViewById(R.id.albumName)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.count)).setText(bucket.count + "张");
			// 第一张图作封面
			ImageUtils.getImageLoader(PhotoAlbumActivity.this).displayImage(
					"file://" + bucket.imageList.get(0).imagePath,
					(ImageView) convertView.findViewById(R.id.cover), ImageUtils.defaultOption);
			return convertView;
		}
	}
}
