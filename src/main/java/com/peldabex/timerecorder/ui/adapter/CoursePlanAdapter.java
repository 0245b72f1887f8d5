/*
 * Renders a flat list of course plan entries as two kinds of row: day header rows showing a date
 * and the plan name, and course rows showing the plan type name and a start–end time range.
 * getItemViewType picks the row kind for each position, and getViewTypeCount tells the list widget
 * there are two kinds, so a recycled view is only handed back for a row of the same kind. getView
 * inflates the matching layout once, caches its text views in a holder kept as the view's tag,
 * then fills them on every bind.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseCoursePlan.CoursePlan;

import java.util.ArrayList;

public class CoursePlanAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<CoursePlan> coursePlans;

	public CoursePlanAdapter(Context context,
			ArrayList<CoursePlan> coursePlans) {
		this.coursePlans = coursePlans;
		this.mcontext = context;

	}

	@Override
	public int getCount() {
		return coursePlans.size();
	}

	@Override
	public Object getItem(int position) {
		return coursePlans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1); the list
		// widget recycles views per type using this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Entries without a plan type name are day headers
		CoursePlan coursePlan = coursePlans.get(position);
		return coursePlan.getPlanTypeName() == null ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoursePlan coursePlan = coursePlans.get(position);
		// Computed once and reused by all three switches below so creation, tag lookup and binding
		// agree on the row kind.
		int type = getItemViewType(position);
		ViewHolder holder = null;
		HeaderViewHolder header = null;
		if (convertView == null) {
			switch (type) {
			case 0:
				header = new HeaderViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.item_course_plan_header, null);
				header.dayweek = (TextView) convertView
						.findViewById(R.id.dayweek);
				header.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(header);
				break;
			case 1:
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.item_course_plan, null);
				holder.course_name = (TextView) convertView
						.findViewById(R.id.course_name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
				break;
			default:
				break;
			}
		} else {
			// The cast is safe only because recycling is per type: a type 0 row always receives a
			// view whose tag is a HeaderViewHolder.
			switch (type) {
			case 0:
				header = (HeaderViewHolder) convertView.getTag();
				break;
			case 1:
				holder = (ViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		
		
		switch (type) {
		case 0:
			header.date.setText(coursePlan.getDisplayDate());
			// The header's day-of-week field is filled from the plan name rather than a computed
			// weekday.
			header.dayweek.setText(coursePlan.getPlanName());
			break;
		case 1:
			holder.course_name.setText(coursePlan.getPlanTypeName());
			// Start and end are joined with " - ", so a start of 09:00 and an end of 10:30 display
			// as "09:00 - 10:30".
			holder.time.setText(coursePlan.getStartTime() + " - "
					+ coursePlan.getEndTime());
			break;
		default:
			break;
		}

		
		return convertView;
	}

	static class ViewHolder {
		TextView course_name;
		TextView time;
	}

	static class HeaderViewHolder {
		TextView dayweek;
		TextView date;
	}

}
