/*
 * Lets the user gather photos from the camera or the photo album, make a smaller JPEG copy of
 * each, and upload those copies to the chosen receivers. Camera and album results arrive in
 * onActivityResult, which calls scalePhoto and passes both lists to the grid adapter. Each result
 * also sends message 0 to mHandler, which totals the sizes of the copies and refreshes the title
 * and send button. The static maps in MyBitmap pass picked paths between screens, so they are
 * reset on send and in onDestroy.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.service.UpLoadService;
import com.peldabex.timerecorder.ui.activity.base.BaseUpActivity;
import com.peldabex.timerecorder.ui.adapter.UpPhotoAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.MediaFileUtil;
import com.peldabex.timerecorder.util.photos.MyBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UpPhotoActivity extends BaseUpActivity {

	public static final String TYPE = "type";
	private GridView gridview;

	private UpPhotoAdapter mUpPhotoAdapter;

	private EditText text;

	/**
	 * Original photo paths, in the order they were added; the album screen receives this list so
	 * it knows what is already chosen.
	 */
	private ArrayList<String> paths = new ArrayList<String>();

	/**
	 * Paths of the scaled copies, one appended per scalePhoto call, in the same order as paths;
	 * these copies, not the originals, are uploaded.
	 */
	private ArrayList<String> scalePaths = new ArrayList<String>();

	/**
	 * Sum of the scaled copies' sizes in KB, rebuilt from zero on each handler message.
	 */
	private int totalsize = 0;

	public static final int TYPE_CAMERA = 0;
	public static final int TYPE_ALBUM = 1;

	/**
	 * Output Uri handed to the camera, so a camera result can be read from here even when the
	 * returned Intent carries no data.
	 */
	private Uri fileUri;

	// 异步任务处理结果集
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String path = null;
			switch (msg.what) {
			case 0:
				// Example: copies of 2047 and 300000 bytes add 1 + 292 = 293, because each file is
				// divided by 1024 and truncated before it is added.
				totalsize = 0;
				for (Iterator<String> iterator = scalePaths.iterator(); iterator
						.hasNext();) {
					path = iterator.next();
					try {
						FileInputStream in = new FileInputStream(new File(path));
						totalsize += (in.available() / 1024);
						in.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The title shows the photo count and total KB on separate lines; with no photos
				// it falls back to the default title and the send button is disabled.
				if (paths.size() > 0) {
					changeSendButtonState(true);
					actionBar.setTitle(String.valueOf(paths.size()) + "张照片\n\n"
							+ totalsize + "K");
				} else {
					changeSendButtonState(false);
					actionBar.setTitle("上传照片");
				}
				break;
			}
		}
	};

	@Override
	public void setTitle() {
		actionBar.setTitle("上传照片");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_up_photo);
		gridview = (GridView) findViewById(R.id.gridview);
		text = (EditText) findViewById(R.id.text);
		mUpPhotoAdapter = new UpPhotoAdapter(this, paths, scalePaths, mHandler);
		gridview.setAdapter(mUpPhotoAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.up_photo, menu);
		mMenu = menu;
		MenuItemCompat.setShowAsAction(mMenu.findItem(R.id.action_send),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(mMenu.findItem(R.id.add1),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(mMenu.findItem(R.id.add2),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		sendButton = mMenu.findItem(R.id.action_send);
		// Send stays disabled until the first photo result enables it through
		// changeSendButtonState.
		sendButton.setEnabled(false);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		if (resultCode == RESULT_OK) {
			Uri path = null;
			switch (requestCode) {
			case TYPE_CAMERA:
				// If capturePhoto has not set fileUri, the path falls back to the Uri the camera
				// returned in the Intent.
				if (fileUri == null) {
					path = data.getData();
				} else {
					path = fileUri;
				}
				paths.add(path.getPath());
				scalePhoto(path.getPath());
				MyBitmap.pathMap.put(path.getPath(), path.getPath());
				mUpPhotoAdapter.refreshData(paths, scalePaths);
				break;
			case TYPE_ALBUM:
				// Each entry in MyBitmap.newPathMap is scaled and appended, so both lists grow
				// together.
				for (Iterator<String> iterator = MyBitmap.newPathMap.keySet()
						.iterator(); iterator.hasNext();) {
					String key = iterator.next();
					scalePhoto(MyBitmap.newPathMap.get(key));
					paths.add(MyBitmap.newPathMap.get(key));
					mUpPhotoAdapter.refreshData(paths, scalePaths);
				}
				// Clearing the map keeps the next album result from adding the same photos again.
				MyBitmap.newPathMap.clear();
				break;
			}
			// The size total and title are recomputed through the handler rather than inline.
			Message msg = Message.obtain(mHandler, 0);
			msg.sendToTarget();
			if (paths.size() > 0) {
				changeSendButtonState(true);
			} else {
				changeSendButtonState(false);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void intoCamera() {
		Bundle extras = getIntent().getExtras();
		switch (extras.getInt(TYPE)) {
		case TYPE_CAMERA:
			// The camera opens only while the flag is true, and the flag is cleared first, so
			// later calls skip the launch until it is set to true again.
			if (ConstantVar.INTOCAMERA) {
				ConstantVar.INTOCAMERA = false;
				capturePhoto();
			}
			break;
		case TYPE_ALBUM:
			Intent intent = new Intent();
			intent.setClass(this, PhotoAlbumActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putStringArrayList("res", paths);
			intent.putExtras(mBundle);
			startActivityForResult(intent, TYPE_ALBUM);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The confirmation dialog appears only when more than one photo is listed; otherwise back
		// leaves at once.
		if (paths.size() > 1) {
			new AlertDialog.Builder(this)
					.setMessage("确认放弃上传吗？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UpPhotoActivity.super.onBackPressed();
								}
							}).setNegativeButton("否", null)
					.setCancelable(true).show();
		} else {
			super.onBackPressed();
		}
	}

	private void capturePhoto() {
		// 先获取外部的存储状态
		String state = Environment.getExternalStorageState();
		// 如果状态不是mounted，无法读写
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(UpPhotoActivity.this, "请确认SD卡或存储空间是否存在！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the picture to this Uri, and onActivityResult reads the file path from
		// fileUri.
		fileUri = MediaFileUtil
				.getOutputMediaFileUri(MediaFileUtil.MEDIA_TYPE_IMAGE);
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(mIntent, TYPE_CAMERA);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/*
	 * 限制图片大小
	 */
	private void scalePhoto(String filepath) {

		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		// 先只读取图片尺寸
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds true, only the image size is filled into newOpts and no pixels
		// are loaded.
		Bitmap bitmap = BitmapFactory.decodeFile(filepath, newOpts);

		newOpts.inJustDecodeBounds = false;

		// The size read above and a limit of 1280 * 720 = 921600 pixels go to computeSampleSize,
		// and its result sets how much the second decode shrinks the image.
		newOpts.inSampleSize = ImageUtils.computeSampleSize(newOpts, -1,
				1280 * 720);

		bitmap = BitmapFactory.decodeFile(filepath, newOpts);

		// Example: ".../DCIM/IMG_1.jpg" becomes "<external storage>/haizi520/SCALED-IMG_1.jpg"; a
		// file already at that name is deleted and written again.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/haizi520/SCALED-"
				+ filepath.substring(filepath.lastIndexOf("/") + 1));
		scalePaths
				.add(Environment.getExternalStorageDirectory()
						+ "/haizi520/SCALED-"
						+ filepath.substring(filepath.lastIndexOf("/") + 1));
		if (file.exists())
			file.delete();
		// the folder made at onCreate may be gone by now
		makeMediaFolder();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bit = ImageUtils.compressImage(bitmap);
		// Writes whatever ImageUtils.compressImage returns as JPEG at quality 100.
		bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Frees the decoded bitmap once its copy has been written.
		bitmap.recycle();
	}

	@Override
	protected void onDestroy() {
		// Fresh static maps keep picks from this screen out of the next upload screen.
		MyBitmap.pathMap = new HashMap<String, String>();
		MyBitmap.newPathMap = new HashMap<String, String>();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_send:
			// With no receivers chosen, the share area shakes and nothing is uploaded.
			if (receivers.size() == 0) {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				findViewById(R.id.shareLayout).startAnimation(shake);
				break;
			} else {
				changeSendButtonState(false);
				// Upload type 0 with the caption, the scaled copies and the receivers as JSON;
				// send is disabled first.
				UpLoadService.serviceStart(this, text.getText().toString(),
						scalePaths, 0, gson.toJson(receivers));
				MyBitmap.pathMap = new HashMap<String, String>();
				MyBitmap.newPathMap = new HashMap<String, String>();
				// Calling the superclass's onBackPressed skips this class's confirmation dialog.
				super.onBackPressed();
				break;
			}
		case R.id.add1:
			Intent intent = new Intent();
			intent.setClass(this, PhotoAlbumActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putStringArrayList("res", paths);
			intent.putExtras(mBundle);
			startActivityForResult(intent, TYPE_ALBUM);
			break;
		case R.id.add2:
			capturePhoto();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
