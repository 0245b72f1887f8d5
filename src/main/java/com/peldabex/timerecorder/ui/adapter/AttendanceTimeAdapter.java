/*
 * Supplies a four-entry date selector. Position 0 is today, 1 is yesterday, 2 is a choose-date
 * prompt, and 3 is a slot that shows a picked date. getView draws the selected entry and
 * getDropDownView draws the open list, where the fourth row is collapsed to almost no size. The
 * calendar list is read by index: 0 for today, 1 for yesterday, and 2 for a picked date when one
 * is present.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldabex.timerecorder.R;

import java.util.ArrayList;
import java.util.Calendar;

public class AttendanceTimeAdapter extends BaseAdapter {

	public boolean showTips = true;
	private Context mContext;
	private ArrayList<Calendar> mCalendarList;
	private LayoutInflater mInflater;

	public AttendanceTimeAdapter(Context context, ArrayList<Calendar> calendarList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mCalendarList = calendarList;
	}

	@Override
	public int getCount() {
		// The count is fixed at four whatever the calendar list holds. Positions 0 and 1 need at
		// least two calendars in the list.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a new view on every call and ignores convertView. This keeps the collapsed layout
	 * params of the fourth row from carrying over to other rows.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0) {
			view = mInflater.inflate(R.layout.item_attendance_time, null);
			// The weekday comes from DateFormatSymbols short weekdays indexed by DAY_OF_WEEK. That
			// field runs from 1 (Sunday) to 7, which matches the array, whose index 0 is empty.
			// MONTH is zero-based, hence the +1 below: MONTH 2 displays as 3月.
			Calendar mCalendar = mCalendarList.get(position);
			view.findViewById(R.id.week).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.week)).setText("今天，"
					+ new java.text.DateFormatSymbols().getShortWeekdays()[mCalendar.get(Calendar.DAY_OF_WEEK)]);
			((TextView) view.findViewById(R.id.date)).setText(mCalendar.get(Calendar.YEAR) + "年"
					+ (mCalendar.get(Calendar.MONTH) + 1) + "月" + mCalendar.get(Calendar.DATE) + "日");
		} else if (position == 1) {
			view = mInflater.inflate(R.layout.item_attendance_time, null);
			view.findViewById(R.id.week).setVisibility(View.VISIBLE);
			Calendar mCalendar = mCalendarList.get(position);
			((TextView) view.findViewById(R.id.week)).setText("昨天，"
					+ new java.text.DateFormatSymbols().getShortWeekdays()[mCalendar.get(Calendar.DAY_OF_WEEK)]);
			((TextView) view.findViewById(R.id.date)).setText(mCalendar.get(Calendar.YEAR) + "年"
					+ (mCalendar.get(Calendar.MONTH) + 1) + "月" + mCalendar.get(Calendar.DATE) + "日");
		} else if (position == 2) {
			// The prompt row hides the weekday field, so only the choose-date text is shown.
			view = mInflater.inflate(R.layout.item_attendance_time, null);
			view.findViewById(R.id.week).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.date)).setText("选择日期");
		} else {
			view = mInflater.inflate(R.layout.item_attendance_time, null);
			// Zero-size list params, a 1x1 inner layout and both text fields set to GONE together
			// collapse the fourth dropdown row, so it takes almost no space in the open list.
			view.setLayoutParams(new AbsListView.LayoutParams(0,0));
			view.findViewById(R.id.layout).setLayoutParams(new LinearLayout.LayoutParams(1,1));
			view.findViewById(R.id.week).setVisibility(View.GONE);
			view.findViewById(R.id.date).setVisibility(View.GONE);
		}
		return view;

	}

	/**
	 * Unlike getDropDownView, this reuses convertView through the ViewHolder. Each branch sets the
	 * week visibility itself, because a recycled view may carry the state of another position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_attendance_time, null);
			viewHolder = new ViewHolder();
			viewHolder.week = (TextView) convertView.findViewById(R.id.week);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Calendar mCalendar;

		if (position == 0) {
			mCalendar = mCalendarList.get(position);
			viewHolder.week.setVisibility(View.VISIBLE);
			viewHolder.week.setText("今天，"
					+ new java.text.DateFormatSymbols().getShortWeekdays()[mCalendar.get(Calendar.DAY_OF_WEEK)]);
			viewHolder.date.setText(mCalendar.get(Calendar.YEAR) + "年" + (mCalendar.get(Calendar.MONTH) + 1) + "月"
					+ mCalendar.get(Calendar.DATE) + "日");
		} else if (position == 1) {
			viewHolder.week.setVisibility(View.VISIBLE);
			mCalendar = mCalendarList.get(position);
			viewHolder.week.setText("昨天，"
					+ new java.text.DateFormatSymbols().getShortWeekdays()[mCalendar.get(Calendar.DAY_OF_WEEK)]);
			viewHolder.date.setText(mCalendar.get(Calendar.YEAR) + "年" + (mCalendar.get(Calendar.MONTH) + 1) + "月"
					+ mCalendar.get(Calendar.DATE) + "日");
		} else if (position == 3) {
			// Position 3 fills its texts only when the list holds exactly three calendars, using
			// the third one. Its weekday is shown without the today or yesterday prefix.
			if (mCalendarList.size() == 3) {
				mCalendar = mCalendarList.get(2);
				viewHolder.week.setVisibility(View.VISIBLE);
				viewHolder.week.setText(new java.text.DateFormatSymbols().getShortWeekdays()[mCalendar
						.get(Calendar.DAY_OF_WEEK)]);
				viewHolder.date.setText(mCalendar.get(Calendar.YEAR) + "年" + (mCalendar.get(Calendar.MONTH) + 1) + "月"
						+ mCalendar.get(Calendar.DATE) + "日");
			}

		} else if (position == 2) {
			viewHolder.week.setVisibility(View.GONE);
			viewHolder.date.setText("选择日期");
		}
		return convertView;

	}

	static class ViewHolder {

		TextView week;
		TextView date;
	}

}
