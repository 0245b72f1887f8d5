/*
 * Draws 27 evenly spaced index labels down the view and maps the touch height to one of them. A
 * letter is reported only when the touched label changes, and the view shows a tinted background
 * while the finger is down.
 */
package com.peldabex.timerecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peldabex.timerecorder.util.Util;

/**
 * 分享范围列表右边的字母索引A~Z、#。按住或滑过一个字母时把字母交给监听，
 * 松开时调onTouchAssortUP。
 */
public class AssortView extends View {

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String letter);

		void onTouchAssortUP();
	}

	private static final String[] ASSORT = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private static final int COLOR_NORMAL = Color.parseColor("#8C8C8C");
	private static final int COLOR_SELECTED = Color.parseColor("#2E9E5B");
	private static final int COLOR_TOUCHED_BG = Color.parseColor("#33000000");

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 当前按着的字母，-1表示没有
	private int mSelectIndex = -1;
	private OnTouchAssortListener mListener;

	public AssortView(Context context) {
		super(context);
		init();
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setFakeBoldText(true);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content时只占一个字母宽
		int width = resolveSize(Util.dip2px(24) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// The width above prefers 24dp plus horizontal padding, though an exact or at-most parent
		// size wins in resolveSize.
		setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		// For example, 540 px of content gives 20 px per label and text of 16 px, unless 14dp is
		// smaller.
		float itemHeight = (float) height / ASSORT.length;
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, Util.dip2px(14)));
		for (int i = 0; i < ASSORT.length; i++) {
			mPaint.setColor(i == mSelectIndex ? COLOR_SELECTED : COLOR_NORMAL);
			// 每个字母画在自己那一格的竖直中间
			float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			// ascent is negative, so subtracting half of descent + ascent in y above moves the
			// baseline down until the text's middle sits on the cell's centre.
			canvas.drawText(ASSORT[i], width / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// For example, y 270 of 540 px with no padding gives 13.5, truncated to 13, which is N;
		// clamping sends touches beyond either end to A or #.
		int index = height > 0 ? (int) ((event.getY() - getPaddingTop()) / height * ASSORT.length) : 0;
		index = Math.max(0, Math.min(ASSORT.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(COLOR_TOUCHED_BG);
			// Moving within one label fires nothing more; only entering a new label calls the
			// listener.
			if (index != mSelectIndex) {
				mSelectIndex = index;
				invalidate();
				if (mListener != null) {
					mListener.onTouchAssortListener(ASSORT[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mSelectIndex = -1;
			invalidate();
			if (mListener != null) {
				mListener.onTouchAssortUP();
			}
			break;
		}
		// Returning true for every event, ACTION_DOWN included, keeps the moves and the release
		// coming to this view.
		return true;
	}
}
