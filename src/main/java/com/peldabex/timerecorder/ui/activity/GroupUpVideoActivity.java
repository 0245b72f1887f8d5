package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.service.UpLoadService;
import com.peldabex.timerecorder.ui.activity.base.BaseGroupUpActivity;
import com.peldabex.timerecorder.util.ConstantVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 在兴趣小组发布视频话题：录像或从本机选一个视频，交UpLoadService以upType 2上传到groupRanges中的小组
 */
public class GroupUpVideoActivity extends BaseGroupUpActivity {

	public static final String TYPE = "type";
	public static final int TYPE_CAMERA = 0;
	public static final int TYPE_ALBUM = 1;
	private ImageView videoThumb;
	// 视频的绝对路径
	private String url;
	private File file;
	private int size;
	private String fileName;

	@Override
	public void setTitle() {
		actionBar.setTitle("");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_up_video);
		videoThumb = (ImageView) findViewById(R.id.videoThumb);
		fileName = System.currentTimeMillis() + ".3gp";
	}

	@Override
	protected void intoCamera() {
		switch (getIntent().getExtras().getInt(TYPE, -1)) {
		case TYPE_CAMERA:
			if (ConstantVar.INTOCAMERA) {
				ConstantVar.INTOCAMERA = false;
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// 录像存为/haizi520/<毫秒>.3gp
				file = new File(Environment.getExternalStorageDirectory(), "/haizi520/" + fileName);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, TYPE_CAMERA);
				break;
			}
			// 未进入相机时，转为从本机选择视频
		case TYPE_ALBUM:
			startActivityForResult(new Intent(this, VideoPickActivity.class), TYPE_ALBUM);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_send:
			// 未选小组时抖动提示
			if (groupRanges.size() == 0) {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				findViewById(R.id.shareLayout).startAnimation(shake);
			} else {
				changeSendButtonState(false);
				UpLoadService.serviceStart(this, "", url, 2, gson.toJson(groupRanges),
						UpLoadService.PATHTYPE_ROOT, 2);
				super.onBackPressed();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == TYPE_ALBUM) {
				// VideoPickActivity以"path"返回文件路径
				url = data.getExtras().getString("path");
				file = new File(url);
			} else if (requestCode == TYPE_CAMERA) {
				Uri uri = file == null ? data.getData() : Uri.fromFile(file);
				if (uri == null || uri.getPath().equals("")) {
					return;
				}
				url = uri.getPath();
				file = new File(url);
			}
			showVideo();
			try {
				// 大小以K显示
				FileInputStream in = new FileInputStream(file);
				size = in.available() / 1024;
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			actionBar.setTitle(String.valueOf(size) + "K");
		} else if (resultCode == RESULT_CANCELED && url == null) {
			// 未录像也未选视频（选小组返回时已有视频，不关闭）
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 显示200*200的缩略图，点播放键预览，可以发送
	 */
	private void showVideo() {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
		if (bitmap != null) {
			videoThumb.setBackgroundDrawable(new BitmapDrawable(getResources(),
					ThumbnailUtils.extractThumbnail(bitmap, 200, 200)));
		}
		findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupUpVideoActivity.this, VideoPlayerActivity.class);
				intent.putExtra("videopath", url);
				startActivity(intent);
			}
		});
		changeSendButtonState(true);
	}
}
