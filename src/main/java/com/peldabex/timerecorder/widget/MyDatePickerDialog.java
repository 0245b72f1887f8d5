/*
 * Date picker dialog whose title shows the selected date, set once from the initial date and again
 * on each change.
 */
package com.peldabex.timerecorder.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择对话框：标题跟着选中的日期显示为“yyyy年M月d日”，
 * 按“确定”才回调OnDateSetListener。
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		showTitle(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		showTitle(year, month, day);
	}

	private void showTitle(int year, int month, int day) {
		// month is zero-based, as the picker passes it, so 0 shows as 1月.
		setTitle(year + "年" + (month + 1) + "月" + day + "日");
	}
}
