/*
 * Queries the media store once while the page is built and fills videoList, newest first. The page
 * then shows either the list or the empty view. A tap returns the chosen file path as the activity
 * result and finishes with the same transition that BaseActivity uses on back. VideoAdapter reads
 * videoList directly, so list-view positions index it one to one.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * 选择本机视频：列出媒体库中的视频，点选后以"path"返回文件路径给UpVideoActivity
 */
public class VideoPickActivity extends BaseActivity {
	/**
	 * Filled only by loadVideos before the adapter is attached and never changed afterwards, so no
	 * notifyDataSetChanged is needed.
	 */
	private ArrayList<Video> videoList = new ArrayList<Video>();

	@Override
	public void setTitle() {
		actionBar.setTitle("选择视频");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_video_pick);
		loadVideos();
		ListView listView = (ListView) findViewById(R.id.videoList);
		// The adapter is still attached when the list is empty; it simply reports zero rows behind
		// the hidden list.
		if (videoList.size() == 0) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.empty).setVisibility(View.VISIBLE);
		}
		listView.setAdapter(new VideoAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("path", videoList.get(position).path);
				setResult(RESULT_OK, intent);
				finish();
				// finish() does not go through BaseActivity.onBackPressed, so the exit transition
				// is applied here.
				overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
			}
		});
	}

	/**
	 * 按添加时间倒序读取媒体库中的视频
	 */
	private void loadVideos() {
		// DATA holds the file path that is returned to the caller; the other three columns only
		// feed the row text.
		String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		// 没有媒体库时query返回null
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			Video video = new Video();
			// Every column read here is in the projection, so getColumnIndex finds it.
			video.path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			video.name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
			video.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
			video.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
			videoList.add(video);
		}
		cursor.close();
	}

	private class Video {
		String path;
		String name;
		long duration;
		long size;
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public Video getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, which stay valid because the list never changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is rebound in full below, so no stale text remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(VideoPickActivity.this).inflate(R.layout.item_video_pick,
						parent, false);
			}
			Video video = getItem(position);
			((TextView) convertView.findViewById(R.id.videoName)).setText(video.name);
			// 时长 分:秒，大小 K
			long seconds = video.duration / 1000;
			((TextView) convertView.findViewById(R.id.videoInfo)).setText(String.format("%d:%02d  %dK",
					seconds / 60, seconds % 60, video.size / 1024));
			// For example, 125400 ms gives 125 s, shown as 2:05, and 3145728 bytes shows as 3072K;
			// integer division drops the remainders.
			return convertView;
		}
	}
}
