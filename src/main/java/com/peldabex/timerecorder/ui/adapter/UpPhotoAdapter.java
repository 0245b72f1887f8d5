/*
 * Builds grid cells straight from the page's own path lists and reuses each cell's ViewHolder.
 * Because of that reuse, every bind resets the image, the delete icon and both click listeners,
 * whichever kind of cell the recycled view showed before. The two lists are never copied: the
 * adapter only reads and shrinks them, and on delete it also keeps MyBitmap.pathMap, which the
 * album shares, in step.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.PhotoAlbumActivity;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.photos.MyBitmap;

import java.util.ArrayList;

/**
 * 待上传照片的网格，最后一格是"添加"（最多 9 张，满了不显示）。点照片右上角的删除图标移除这张照片，
 * paths 与 scalePaths 同一下标一起删，再发 what=0 让页面重算张数和大小；点"添加"打开相册，
 * 结果按 requestCode 1 回到页面。
 */
public class UpPhotoAdapter extends BaseAdapter {

	/**
	 * At 9 photos getCount stops adding the extra cell, so the add button disappears; with 8
	 * photos there are 9 cells.
	 */
	private static final int MAX = 9;

	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * The page's own lists, so removals here are seen by the page as well.
	 */
	private ArrayList<String> paths;
	private ArrayList<String> scalePaths;
	private Handler mHandler;

	public UpPhotoAdapter(Activity activity, ArrayList<String> paths, ArrayList<String> scalePaths, Handler handler) {
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.paths = paths;
		this.scalePaths = scalePaths;
		this.mHandler = handler;
	}

	/**
	 * Swaps in new list references, so later deletes shrink these lists rather than the ones given
	 * to the constructor.
	 */
	public void refreshData(ArrayList<String> paths, ArrayList<String> scalePaths) {
		this.paths = paths;
		this.scalePaths = scalePaths;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One more cell for "add" while there is room.
		return paths.size() < MAX ? paths.size() + 1 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return position < paths.size() ? paths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_up_photo, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the index just past the last photo is the add cell, and that cell exists only while
		// fewer than 9 photos are held.
		if (position == paths.size()) {
			// 添加
			ImageUtils.getImageLoader(AppData.getContext()).cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.ic_add_photo);
			holder.delete.setVisibility(View.GONE);
			holder.delete.setOnClickListener(null);
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, PhotoAlbumActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putStringArrayList("res", paths);
					intent.putExtras(mBundle);
					mActivity.startActivityForResult(intent, 1);
				}
			});
		} else {
			ImageUtils.getImageLoader(AppData.getContext()).displayImage("file://" + paths.get(position), holder.image,
					ImageUtils.defaultOption);
			holder.image.setOnClickListener(null);
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 相册按 pathMap 计已选张数，删掉的照片也要从中移除
					MyBitmap.pathMap.remove(paths.get(position));
					// pathMap is cleared just above, before this removal, because it needs
					// paths.get(position); scalePaths must hold the same index, or its remove
					// throws.
					paths.remove(position);
					scalePaths.remove(position);
					notifyDataSetChanged();
					Message msg = Message.obtain(mHandler, 0);
					msg.sendToTarget();
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		ImageView delete;
	}
}
