/*
 * ListView that calls a listener after each size change, on a later pass of its message queue.
 */
package com.peldabex.timerecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 大小改变时（例如弹出或收起软键盘）通知OnResizeListener的ListView。
 */
public class SizeChangeListView extends ListView {
	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize();
	}

	public SizeChangeListView(Context context) {
		super(context);
	}

	public SizeChangeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			// 布局完成后再通知，监听里可以直接滚动列表
			post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the listener can be cleared between the post and the
					// run.
					if (mListener != null) {
						mListener.OnResize();
					}
				}
			});
		}
	}
}
