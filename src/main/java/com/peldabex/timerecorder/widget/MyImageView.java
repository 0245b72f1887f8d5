/*
 * Image view that tints its drawable while pressed.
 */
package com.peldabex.timerecorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 多图动态里的缩略图：按下时变暗，松开恢复，点击有反馈。
 */
public class MyImageView extends ImageView {
	/**
	 * Black at about one-third opacity; SRC_ATOP darkens only pixels the drawable draws, so
	 * transparent areas stay clear.
	 */
	private static final int PRESSED_COLOR = Color.argb(0x55, 0, 0, 0);

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs whenever the pressed state changes, so the filter follows each press and release.
		if (isPressed()) {
			setColorFilter(PRESSED_COLOR, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
