/*
 * ScrollView whose height is capped at a maximum that can be set at run time.
 */
package com.peldabex.timerecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以限定最大高度的ScrollView：内容不到最大高度时跟着内容变高，超过后固定高度并滚动。
 * 分享范围界面用它包住已选列表，最大高度取AutoWrapViewGroup.MAXHEIGHT。
 */
public class MyScrollView extends ScrollView {
	// 0表示不限制
	private int mMaxHeight = 0;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxheight(int maxHeight) {
		mMaxHeight = maxHeight;
		// A new limit takes effect on the next measure pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMaxHeight > 0) {
			int size = MeasureSpec.getSize(heightMeasureSpec);
			// Any offered height above the cap, even an EXACTLY one, becomes AT_MOST the cap. E.g.
			// with cap 232 and 500 offered, short content wraps while taller content stops at 232
			// and scrolls. Smaller offers pass through unchanged.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
