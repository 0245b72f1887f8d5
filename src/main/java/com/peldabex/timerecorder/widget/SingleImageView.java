/*
 * Image view that sets its height from the drawable's aspect ratio, using the full width it is
 * offered.
 */
package com.peldabex.timerecorder.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 单图动态的图片：宽度占满，高度按图片的宽高比算出，图片不变形也不留白。
 * 还没有图片时按普通ImageView测量。
 */
public class SingleImageView extends ImageView {

	public SingleImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public SingleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Example: width 1080 and an 800x600 image give 1080 * 600 / 800 = 810; integer division
		// rounds down.
		int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			// Under AT_MOST the height is capped, and FIT_CENTER then scales the image to fit
			// inside it.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}
}
