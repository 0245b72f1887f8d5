/*
 * Renders one row per grade, where each grade is a list of class attendance records. Each row
 * holds a nested MyListView filled by an AttendanceClassAdapter for that grade's classes. Tapping
 * a class opens AttendanceManagerForClassActivity with the class's term ID, class ID and name,
 * plus the date stored in this adapter. refreshData swaps the outer list and redraws.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseAttendanceHistory.AttendanceHistory;
import com.peldabex.timerecorder.ui.activity.AttendanceManagerForClassActivity;
import com.peldabex.timerecorder.widget.MyListView;

import java.util.ArrayList;

public class AttendanceGradeAdapter extends BaseAdapter {

	private ArrayList<ArrayList<AttendanceHistory>> attendanceHistoryGradeList;
	private Context mcontext;
	/**
	 * Sent as the "cardTime" extra on every class tap. It is read when the tap happens, not when
	 * the row is built, so a later setDate also affects rows already on screen.
	 */
	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public AttendanceGradeAdapter(Context context, ArrayList<ArrayList<AttendanceHistory>> attendanceHistoryGradeList) {
		this.attendanceHistoryGradeList = attendanceHistoryGradeList;
		this.mcontext = context;
	}

	@Override
	public int getCount() {

		return attendanceHistoryGradeList.size();
	}

	@Override
	public Object getItem(int position) {

		return attendanceHistoryGradeList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Replaces the reference rather than copying it. notifyDataSetChanged then makes the list call
	 * getCount and getView again.
	 */
	public void refreshData(ArrayList<ArrayList<AttendanceHistory>> attendanceHistoryGradeList) {
		this.attendanceHistoryGradeList = attendanceHistoryGradeList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final ArrayList<AttendanceHistory> attendanceHistoryGrade = attendanceHistoryGradeList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_attendance_grade, null);
			holder = new ViewHolder();
			holder.classList = (MyListView) convertView.findViewById(R.id.classList);
			holder.gradeName = (TextView) convertView.findViewById(R.id.gradeName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The grade name is taken from the first class in the group. Each inner list must
		// therefore hold at least one record, since get(0) on an empty list throws.
		holder.gradeName.setText(attendanceHistoryGrade.get(0).getGradeName());
		holder.classList.setCanClick(true);
		// A new listener and a new inner adapter are set on every bind, including recycled rows.
		// The nested list therefore always shows the grade at this position, not the one the row
		// was first built for.
		holder.classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				intent.setClass(mcontext, AttendanceManagerForClassActivity.class);
				// The inner click position indexes the same grade list that backs the inner
				// AttendanceClassAdapter, so it picks out the tapped class.
				intent.putExtra("termID", attendanceHistoryGrade.get(position).getTermID());
				intent.putExtra("classID", attendanceHistoryGrade.get(position).getClassID());
				intent.putExtra("cardTime",date);
				intent.putExtra("className", attendanceHistoryGrade.get(position).getClassName());
				mcontext.startActivity(intent);
				((Activity) mcontext).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);

			}
		});

		holder.classList.setAdapter(new AttendanceClassAdapter(mcontext, attendanceHistoryGrade));

		return convertView;
	}

	static class ViewHolder {
		MyListView classList;
		TextView gradeName;
	}
}
