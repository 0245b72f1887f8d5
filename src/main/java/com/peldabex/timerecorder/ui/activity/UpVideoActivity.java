/*
 * Lets the user record a video or pick one, shows a 200x200 thumbnail and the file size, and
 * uploads its path to the chosen receivers. The launch extra TYPE decides in intoCamera whether
 * the camera or VideoPickActivity is opened. onActivityResult sets url and file from the result,
 * wires the play button to VideoPlayerActivity and enables send. Sending passes url to
 * UpLoadService.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.service.UpLoadService;
import com.peldabex.timerecorder.ui.activity.base.BaseUpActivity;
import com.peldabex.timerecorder.util.ConstantVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UpVideoActivity extends BaseUpActivity {

	public static final String TYPE = "type";
	public static final int TYPE_CAMERA = 0;
	public static final int TYPE_ALBUM = 1;
	private ImageView videoThumb;
	/**
	 * Path of the chosen or recorded video; it is what gets played and uploaded.
	 */
	private String url;
	/**
	 * Camera output file, or the picked file; its size is shown in the title.
	 */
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
		// Name for a recorded video, fixed once per screen, e.g. "12345.3gp" from the current time
		// in milliseconds.
		fileName = System.currentTimeMillis() + ".3gp";
	}

	@Override
	public void intoCamera() {
		Bundle extras = getIntent().getExtras();
		// A missing TYPE extra yields -1, which matches neither case, so nothing is launched.
		switch (extras.getInt(TYPE, -1)) {
		case TYPE_CAMERA:
			if (ConstantVar.INTOCAMERA) {
				ConstantVar.INTOCAMERA = false;
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The video is saved under the haizi520 folder of external storage, and that Uri
				// is passed as the camera's output.
				file = new File(Environment.getExternalStorageDirectory(),
						"/haizi520/" + fileName);// 随便创建一个文件，名字随便，后缀名一般为.mp4
				// 这里放置的目录，最好能事先在手机自带的文件管理中先手动新建文件夹，否则保存录像时也许会失败
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, TYPE_CAMERA);
				break;
			}
			// 未进入相机时，转为从相册选择视频
		case TYPE_ALBUM:
			Intent intent2 = new Intent(this, VideoPickActivity.class);
			startActivityForResult(intent2, TYPE_ALBUM);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private void intoPick() {
		Intent mIntent = new Intent();
		mIntent.setType("video/*");
		mIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(mIntent, TYPE_ALBUM);
		
		Intent target = new Intent(Intent.ACTION_GET_CONTENT);
		target.setType("video/*");
		target.addCategory(Intent.CATEGORY_OPENABLE);
		Intent intent = Intent.createChooser(target, "请选择一个要上传的文件");
		try {
			startActivityForResult(intent, TYPE_ALBUM);
		} catch (ActivityNotFoundException ex) {

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_send:
			// With no receivers the share area shakes and the upload does not start.
			if (receivers.size() == 0) {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				findViewById(R.id.shareLayout).startAnimation(shake);
				break;
			} else {
				// Upload type 2 with no caption, the video path as url, and PATHTYPE_ROOT.
				UpLoadService.serviceStart(this, "", url, 2,
						gson.toJson(receivers), UpLoadService.PATHTYPE_ROOT);
				super.onBackPressed();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		if (resultCode == RESULT_OK) {
			Uri uri;
			if (requestCode == TYPE_ALBUM) {
				// The picker returns the file path in the "path" extra, not as a Uri.
				url = data.getExtras().getString("path");
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url,
						MediaStore.Video.Thumbnails.MINI_KIND);
				// The MINI_KIND frame is cut down to 200x200 before it is set as the background.
				Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bitmap,
						200, 200);
				videoThumb.setBackgroundDrawable(new BitmapDrawable(
						resizedBitmap));
				file = new File(url);
				changeSendButtonState(true);
				findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UpVideoActivity.this,
								VideoPlayerActivity.class);
						intent.putExtra("videopath", url);
						startActivity(intent);
					}
				});
			} else if (requestCode == TYPE_CAMERA) {
				// When file is null the path comes from the Intent's data instead.
				if (file == null) {
					uri = data.getData();
				} else {
					uri = Uri.fromFile(file);
				}
				// The thumbnail, url, play button and send button are set only when the Uri has a
				// path that is not empty.
				if (uri != null && !uri.getPath().equalsIgnoreCase("")) {
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(uri.getPath(),
							MediaStore.Video.Thumbnails.MINI_KIND);
					Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(
							bitmap, 200, 200);
					videoThumb.setBackgroundDrawable(new BitmapDrawable(
							resizedBitmap));
					url = uri.getPath();
					findViewById(R.id.play).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											UpVideoActivity.this,
											VideoPlayerActivity.class);
									intent.putExtra("videopath", url);
									startActivity(intent);
								}
							});
					changeSendButtonState(true);
				}
				if (file == null) {
					file = new File(uri.getPath());
				}
			}

			try {
				FileInputStream in = new FileInputStream(file);
				// Size in whole KB, e.g. 5,000,000 bytes gives 4882; if the file cannot be opened,
				// the earlier size stays in the title.
				size = in.available() / 1024;
				in.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			actionBar.setTitle(String.valueOf(size) + "K");
		} else if (resultCode == 0) {
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
