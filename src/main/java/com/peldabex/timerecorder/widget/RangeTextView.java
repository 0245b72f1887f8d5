/*
 * Single-line label for one chosen share target. The name comes from the ShareBody, while the
 * background depends only on classID.
 */
package com.peldabex.timerecorder.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.util.Util;

/**
 * 分享范围里一个已选对象的标签，显示名字，点击由界面处理（取消选择）。
 * classID为0的是整个班级（或不属于班级的对象），和单个孩子用不同的底色区分。
 */
public class RangeTextView extends TextView {
	private ShareBody mShareBody;

	public RangeTextView(Context context, ShareBody shareBody, int classID) {
		super(context);
		mShareBody = shareBody;
		setText(shareBody.getRealName());
		setSingleLine();
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setTextColor(getResources().getColor(R.color.range_text));
		// classID 0 uses the same background as group labels; any other value gets the individual
		// colour.
		setBackgroundColor(getResources().getColor(classID == 0 ? R.color.range_text_bg_group : R.color.range_text_bg));
		int padding = Util.dip2px(8);
		setPadding(padding, 0, padding, 0);
		// 和搜索框一样高（36dp），同一行对齐
		setHeight(Util.dip2px(36));
	}

	/**
	 * Returns the ShareBody passed to the constructor.
	 */
	public ShareBody getmShareBody() {
		return mShareBody;
	}
}
