/*
 * ListView that measures tall enough to show all its rows and, by default, ignores touches on
 * itself.
 */
package com.peldabex.timerecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 放在ScrollView或列表行里的ListView：高度展开到显示全部行，自己不滚动。
 * 默认列表本身不处理触摸，点击交给外面的行（行里可点的控件照常）；setCanClick(true)后行可以点。
 */
public class MyListView extends ListView {
	private boolean mCanClick = false;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanClick(boolean canClick) {
		mCanClick = canClick;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限，全部行都测量出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Shifted right by two because a MeasureSpec keeps its mode in the top two bits; AT_MOST
		// with this size makes ListView add up the heights of all rows.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mCanClick) {
			// Returning false passes the event up to the parent, so taps reach the enclosing row.
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
