/*
 * Displays a drawable that can be pinch-zoomed, double-tap-zoomed and dragged. mBaseMatrix fits
 * the image, centered, into the padded view, and mSuppMatrix accumulates every user zoom and pan.
 * applyMatrix multiplies the two into mDrawMatrix, pulls the image back so no gap shows, and hands
 * the result to the ImageView. A new drawable or a changed frame calls resetMatrix, which drops
 * the user zoom. onTouchEvent feeds both gesture detectors and uses
 * requestDisallowInterceptTouchEvent to decide whether the parent may take the gesture.
 */
package com.peldabex.timerecorder.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按比例居中显示，两指缩放、双击放大/还原，放大后可拖动。
 * 拖到图片边上或没有放大时把滑动交还给外面的ViewPager翻页。
 */
public class PhotoView extends ImageView {
	/**
	 * Zoom limits as measured by getScale, that is, relative to the fitted size; 1 means just
	 * fitted.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	// 居中适配的矩阵，和用户缩放拖动的矩阵，画的时候相乘
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Scratch array for reading matrix values, reused on each getScale call.
	 */
	private final float[] mValues = new float[9];
	/**
	 * Reused by getDisplayRect, so a returned rect is valid only until the next call.
	 */
	private final RectF mDisplayRect = new RectF();

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The image matrix only takes effect in MATRIX mode.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// 不超出最小最大倍数
				if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				} else if (scale * factor < MIN_SCALE) {
					factor = MIN_SCALE / scale;
				}
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what makes GestureDetector deliver the later scroll
				// and tap events of this gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Below 2 (with a small float tolerance) it zooms to 2, otherwise back to 1; e.g.
				// from 1.5 it post-scales by 2 / 1.5 ≈ 1.33 around the tap point.
				float target = scale < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
				mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// While a pinch is in progress, panning is skipped so drag offsets do not mix with
				// focus-point scaling.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				// The distance values are the previous position minus the current one, so negating
				// them moves the image with the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				// 横向已经拖到边上，交给ViewPager
				RectF rect = getDisplayRect();
				ViewParent parent = getParent();
				if (parent != null && rect != null) {
					// True at the left edge while the finger moves right (distanceX < 0), or at
					// the right edge while it moves left; the 0.5 px allows for float rounding
					// after clamping.
					boolean atLeft = rect.left >= -0.5f && distanceX < 0;
					boolean atRight = rect.right <= getWidth() + 0.5f && distanceX > 0;
					if (atLeft || atRight) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				return true;
			}
		});
	}

	/**
	 * 当前相对居中适配的放大倍数
	 */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// Reading the X scale is enough because every postScale here uses the same factor on both
		// axes and translations leave scale unchanged.
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// 只用MATRIX，缩放由自己控制，布局里写的其他值不理会
		if (scaleType == ScaleType.MATRIX) {
			super.setScaleType(scaleType);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Only a real change of size or position refits, so repeated layouts with the same frame
		// keep the user's zoom.
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			resetMatrix();
		}
		return changed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a drawable the view behaves as a plain ImageView.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		ViewParent parent = getParent();
		// Decided once per gesture at the first finger; onScroll can still hand the gesture back
		// to the parent when the image reaches an edge.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
			// 放大时先自己拖动，没放大时让ViewPager翻页
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && parent != null) {
			// A second finger always claims the gesture, so a pinch is never taken for a page
			// swipe.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Consumes every event so the detectors see the whole gesture.
		return true;
	}

	// 居中适配图片，清掉用户的缩放
	private void resetMatrix() {
		// 父类构造里就会调setImageDrawable，此时矩阵还没建好
		if (mSuppMatrix == null) {
			return;
		}
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = getDrawable();
		// Sizes are zero before the first layout; the base matrix then stays identity, and
		// setFrame refits once the view is laid out.
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER keeps the aspect ratio and centers the image; e.g. an 800x600 image in a
			// 1000x1000 view is scaled by 1.25 to 1000x750 and placed 125 px down.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the drawable's bounds through the current draw matrix, giving where the image
		// appears within the view.
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	// 算出画图矩阵，并把图片限制在不露出空白的位置
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = 0, dy = 0;
			// When the image is narrower than the view it is centered, e.g. width 800 in 1000 at
			// left 50 gives dx = 100 - 50 = 50. When it is wider, whichever edge has come inside
			// is pinned back, e.g. left 20 gives dx = -20.
			if (rect.width() <= viewWidth) {
				dx = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
			if (rect.height() <= viewHeight) {
				dy = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
			if (dx != 0 || dy != 0) {
				// The correction goes into mSuppMatrix so it carries into the next gesture, and
				// the draw matrix is then rebuilt from it.
				mSuppMatrix.postTranslate(dx, dy);
				mDrawMatrix.set(mBaseMatrix);
				mDrawMatrix.postConcat(mSuppMatrix);
			}
		}
		setImageMatrix(mDrawMatrix);
	}
}
