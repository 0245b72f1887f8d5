/*
 * Lays children out left to right and wraps to a new row when the next one would exceed the
 * content width, with mSpacing between neighbours and between rows. onMeasure and onLayout apply
 * the same wrap test, so rows break the same way in both passes, and gone children are skipped in
 * both. Measuring also records MAXHEIGHT for other code to read.
 */
package com.peldabex.timerecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.peldabex.timerecorder.util.Util;

/**
 * 自动换行的布局：子View从左到右排列，一行放不下时换到下一行。
 * 分享范围界面用它放已选的人和最后的搜索框。
 */
public class AutoWrapViewGroup extends ViewGroup {
	// 显示的最多行数，超过后由外面的MyScrollView滚动
	private static final int MAX_ROWS = 3;
	/**
	 * 4 dp in pixels, e.g. 8 at density 2.
	 */
	private final int mSpacing = Util.dip2px(4);

	/**
	 * MAX_ROWS行的高度，测量出第一行之前为0
	 */
	public int MAXHEIGHT = 0;

	public AutoWrapViewGroup(Context context) {
		super(context);
	}

	public AutoWrapViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, every child fits on one row.
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int available = maxWidth - getPaddingLeft() - getPaddingRight();
		// Children may take at most the content width, so a very wide child is capped rather than
		// overflowing.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(available, 0),
				widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A child that alone is wider than available still gets its own row, because the test
			// only wraps a non-empty line.
			if (lineWidth > 0 && lineWidth + mSpacing + w > available) {
				// 换行
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight + mSpacing;
				lineWidth = w;
				lineHeight = h;
			} else {
				lineWidth += (lineWidth > 0 ? mSpacing : 0) + w;
				lineHeight = Math.max(lineHeight, h);
			}
			// rowHeight is the tallest child across all rows, not within one row.
			rowHeight = Math.max(rowHeight, h);
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		if (rowHeight > 0) {
			// Example: tallest child 72, spacing 8, no padding gives 72 * 3 + 8 * 2 = 232. With no
			// visible children, MAXHEIGHT keeps its last value.
			MAXHEIGHT = rowHeight * MAX_ROWS + mSpacing * (MAX_ROWS - 1) + getPaddingTop() + getPaddingBottom();
		}

		// For wrap content, the width is the widest row plus padding, capped by the width offered.
		int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
				: Math.min(usedWidth + getPaddingLeft() + getPaddingRight(), maxWidth);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int available = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same test as onMeasure: x already includes the left padding and the trailing
			// spacing, so x + w > r - l - paddingRight means lineWidth + spacing + w exceeds the
			// content width.
			if (x > getPaddingLeft() && x + w > available) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
