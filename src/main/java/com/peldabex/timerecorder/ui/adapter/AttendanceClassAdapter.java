/*
 * Binds a list of per-class attendance records to rows that show the class name with its student
 * count and an absence summary. The list is held by the reference passed in. getView reuses
 * recycled rows through the ViewHolder kept in each row's tag, so a row layout is inflated only
 * when no convertView is supplied.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseAttendanceHistory.AttendanceHistory;

import java.util.ArrayList;

public class AttendanceClassAdapter extends BaseAdapter {

	private ArrayList<AttendanceHistory> attendanceHistoryList;
	private Context mcontext;

	public AttendanceClassAdapter(Context context, ArrayList<AttendanceHistory> attendanceHistoryList) {
		this.attendanceHistoryList = attendanceHistoryList;
		this.mcontext = context;
	}

	@Override
	public int getCount() {

		return attendanceHistoryList.size();
	}

	@Override
	public Object getItem(int position) {

		return attendanceHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row ID is the record's class ID, not its position, so item-click listeners receive
		// the class ID as their id argument.
		return attendanceHistoryList.get(position).getClassID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		AttendanceHistory attendanceHistory = attendanceHistoryList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_attendance_class, null);
			holder = new ViewHolder();

			holder.className = (TextView) convertView.findViewById(R.id.className);
			holder.attendance_mis = (TextView) convertView.findViewById(R.id.attendance_mis);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The student count is shown in parentheses after the name: a class "A" with 25 students
		// reads "A(25人)".
		holder.className.setText(attendanceHistory.getClassName() + "(" + attendanceHistory.getStudentCount() + "人)");
		// A zero uncarded count shows a fixed absent-none label. Any other count shows the
		// record's own uncarded message unchanged.
		if (attendanceHistory.getUnCardCount() == 0) {
			holder.attendance_mis.setText("缺席：" + "无");
		} else {
			holder.attendance_mis.setText(attendanceHistory.getUnCardMessage());
		}

		return convertView;
	}

	static class ViewHolder {
		TextView className;
		TextView attendance_mis;
	}

}
