/*
 * Single-line label for one chosen group; it keeps the group object and stores its ID as the tag
 * for click handling.
 */
package com.peldabex.timerecorder.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseGroups.Group;
import com.peldabex.timerecorder.util.Util;

/**
 * 发群组动态时已选群组的标签，显示群组名，点击由界面处理（取消选择）。
 */
public class RangeGroupUpTextView extends TextView {
	private Group mGroup;

	public RangeGroupUpTextView(Context context, Group group, int groupID) {
		super(context);
		mGroup = group;
		// 群组ID记在tag上
		setTag(groupID);
		setText(group.getName());
		setSingleLine();
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setTextColor(getResources().getColor(R.color.range_text));
		setBackgroundColor(getResources().getColor(R.color.range_text_bg_group));
		// 8 dp of horizontal padding and none vertically; the fixed height below sets the label's
		// height.
		int padding = Util.dip2px(8);
		setPadding(padding, 0, padding, 0);
		// 和搜索框一样高（36dp），同一行对齐
		setHeight(Util.dip2px(36));
	}

	/**
	 * Returns the group passed to the constructor.
	 */
	public Group getmGroup() {
		return mGroup;
	}
}
