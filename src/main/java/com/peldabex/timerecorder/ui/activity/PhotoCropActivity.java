/*
 * Launches the camera or the gallery as soon as the page is built, decodes the returned image at
 * reduced size, and hands it to the nested CropView. In CropView the user drags a square frame
 * that is held inside the displayed picture. Pressing complete asks CropView for the framed
 * pixels, mapped back to bitmap coordinates, writes them as a JPEG file and passes that path to
 * UpLoadService before leaving. fileUri is set only on the camera path and is read again in
 * onActivityResult. CropView recomputes its image and frame rectangles whenever its size or bitmap
 * changes, and both rectangles stay null until it has a bitmap and a non-zero size.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.service.UpLoadService;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.MediaFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 修改头像：拍照（"type" 1）或从相册选图（"type" 2），拖动方框选取正方形区域，
 * 完成后裁剪保存，交UpLoadService以fileType 4上传，"userid"为头像所属用户
 */
public class PhotoCropActivity extends BaseActivity {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	// 头像最大边长
	private static final int AVATAR_SIZE = 300;

	private String userid;
	/**
	 * Output location handed to the camera; when the result arrives it is preferred over
	 * data.getData(), which is used only if this is null.
	 */
	private Uri fileUri;
	private CropView cropView;

	@Override
	public void setTitle() {
		actionBar.setTitle("裁剪头像");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_photo_crop);
		userid = getIntent().getStringExtra("userid");
		cropView = (CropView) findViewById(R.id.cropView);
		// A missing "type" extra falls back to the camera, and any value other than 1, not only 2,
		// opens the gallery.
		if (getIntent().getIntExtra("type", REQUEST_CAMERA) == REQUEST_CAMERA) {
			String state = Environment.getExternalStorageState();
			// The camera output goes to a file on external storage, so without mounted storage the
			// page closes before anything is launched.
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "请确认SD卡或存储空间是否存在！", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			fileUri = MediaFileUtil.getOutputMediaFileUri(MediaFileUtil.MEDIA_TYPE_IMAGE);
			// EXTRA_OUTPUT asks the camera to write the full-size image to fileUri rather than
			// return it in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 未拍照或未选图则关闭
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		Uri uri = null;
		if (requestCode == REQUEST_CAMERA) {
			uri = fileUri == null ? data.getData() : fileUri;
		} else if (requestCode == REQUEST_ALBUM) {
			uri = data.getData();
		}
		// Both a null uri and a failed decode (loadBitmap returns null on IOException, and
		// BitmapFactory returns null for undecodable data) end in the same toast-and-close path.
		Bitmap bitmap = uri == null ? null : loadBitmap(uri);
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// This can run before the view is measured; layoutRects then leaves the rectangles null
		// and onSizeChanged fills them once the view has a size.
		cropView.setBitmap(bitmap);
	}

	/**
	 * 按不超过1280*720像素采样读入图片
	 */
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions into opts and allocates no pixels, so the
			// sample size is chosen before any memory is spent on the image.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inJustDecodeBounds = false;
			// The bounds pass consumed the first stream, so a fresh stream is opened below for the
			// real decode with inSampleSize applied.
			opts.inSampleSize = ImageUtils.computeSampleSize(opts, -1, 1280 * 720);
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.only_complete, menu);
		// The complete button is forced into the toolbar instead of the overflow menu.
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_complete), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_complete:
			Bitmap cropped = cropView.getCroppedBitmap();
			// Null only while CropView has no bitmap yet; in that case the tap does nothing and
			// the page stays open.
			if (cropped == null) {
				return true;
			}
			// The millisecond timestamp in the name gives each save its own file.
			File file = new File(Environment.getExternalStorageDirectory(), "/haizi520/AVATAR-"
					+ System.currentTimeMillis() + ".jpg");
			// Creates the folder on first use; if the file still cannot be opened, the
			// FileNotFoundException branch shows the failure toast and keeps the page open.
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "头像保存失败", Toast.LENGTH_SHORT).show();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "头像保存失败", Toast.LENGTH_SHORT).show();
				return true;
			}
			// 绝对路径，上传完成后由/user/mobileSaveHead设为userid的头像
			UpLoadService.serviceStart(this, "", file.getAbsolutePath(), 4, userid, UpLoadService.PATHTYPE_ROOT);
			Toast.makeText(this, "头像上传中", Toast.LENGTH_SHORT).show();
			// Leaving through onBackPressed applies BaseActivity's exit animation.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 显示图片和一个可拖动的正方形选框，边长为图片显示区域的短边
	 */
	public static class CropView extends View {
		private Bitmap bitmap;
		// 图片在视图中的显示区域和缩放比例
		private RectF imageRect;
		/**
		 * View pixels per bitmap pixel; getCroppedBitmap divides frame offsets and width by it to
		 * get back to bitmap pixels.
		 */
		private float scale;
		// 选框
		private RectF frame;
		/**
		 * Last touch position; each move shifts the frame by the distance from here, then this is
		 * updated.
		 */
		private float lastX;
		private float lastY;
		/**
		 * FILTER_BITMAP_FLAG smooths the bitmap when it is drawn scaled into imageRect.
		 */
		private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private Paint shadePaint = new Paint();
		private Paint framePaint = new Paint();

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Half-transparent black, used to darken everything outside the frame.
			shadePaint.setColor(Color.argb(128, 0, 0, 0));
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3);
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			// Before layout getWidth and getHeight are 0, and layoutRects then clears the
			// rectangles instead of dividing by the bitmap size.
			layoutRects(getWidth(), getHeight());
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			layoutRects(w, h);
		}

		private void layoutRects(int w, int h) {
			if (bitmap == null || w == 0 || h == 0) {
				imageRect = null;
				frame = null;
				return;
			}
			// Fit-inside scaling: the smaller ratio keeps the whole bitmap visible and centred.
			// For example, a 1080x1200 view and a 1280x720 bitmap give min(0.84375, 1.667) =
			// 0.84375, a 1080x607.5 image starting at top 296.25, and a centred 607.5 square
			// frame.
			scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float dw = bitmap.getWidth() * scale;
			float dh = bitmap.getHeight() * scale;
			imageRect = new RectF((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
			float side = Math.min(dw, dh);
			frame = new RectF(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
					imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// imageRect and frame are always set or cleared together, so checking imageRect also
			// covers frame.
			if (bitmap == null || imageRect == null) {
				return;
			}
			canvas.drawBitmap(bitmap, null, imageRect, paint);
			// 选框外变暗
			canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// With no frame (no bitmap or no size), touches go to the default View handling.
			if (frame == null) {
				return super.onTouchEvent(event);
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				// Consuming ACTION_DOWN is what makes the view receive the following ACTION_MOVE
				// events.
				return true;
			case MotionEvent.ACTION_MOVE:
				// 选框不出图片
				float dx = Math.max(imageRect.left - frame.left,
						Math.min(event.getX() - lastX, imageRect.right - frame.right));
				float dy = Math.max(imageRect.top - frame.top,
						Math.min(event.getY() - lastY, imageRect.bottom - frame.bottom));
				// Each delta is clamped between the gap to the image's near edge and the gap to
				// its far edge. For example, with frame.left 236.25 and imageRect.left 0, a -300
				// drag gives dx = -236.25, and the frame stops flush with the left edge.
				frame.offset(dx, dy);
				// The stored position follows the finger even when the frame was clamped, so a
				// drag back moves the frame at once.
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				return true;
			default:
				return true;
			}
		}

		/**
		 * 选框内的图片，边长超过AVATAR_SIZE时缩小；未布局时取图片中间的正方形
		 */
		public Bitmap getCroppedBitmap() {
			if (bitmap == null) {
				return null;
			}
			int x;
			int y;
			int side;
			// Without layout there is no frame to map back, so the largest centred square of the
			// bitmap is used.
			if (frame == null) {
				side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				x = (bitmap.getWidth() - side) / 2;
				y = (bitmap.getHeight() - side) / 2;
			} else {
				// The frame side is converted to bitmap pixels, and float rounding is capped by
				// the bitmap's shorter side. In the 0.84375 example, 607.5 / 0.84375 = 720.
				side = Math.min((int) (frame.width() / scale), Math.min(bitmap.getWidth(), bitmap.getHeight()));
				// The offset is clamped to 0..width-side so createBitmap never reads past the
				// edge. In the example, (236.25 - 0) / 0.84375 = 280, and 1280 - 720 = 560 keeps
				// 280.
				x = Math.max(0, Math.min((int) ((frame.left - imageRect.left) / scale), bitmap.getWidth() - side));
				y = Math.max(0, Math.min((int) ((frame.top - imageRect.top) / scale), bitmap.getHeight() - side));
			}
			Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, side, side);
			// For example, a 720 crop is scaled to 300x300, while a crop of 300 or less keeps its
			// own size.
			if (side > AVATAR_SIZE) {
				cropped = Bitmap.createScaledBitmap(cropped, AVATAR_SIZE, AVATAR_SIZE, true);
			}
			return cropped;
		}
	}
}
