/*
 * Shows a flat list of star summaries that are grouped visually by parent item. A row draws a
 * group header when its parent ID differs from the previous row's. That means rows of one parent
 * must be adjacent in the list, or the same header appears more than once. Rows are recycled
 * through a ViewHolder kept in the tag.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseAssessList.AssessStar;

import java.util.ArrayList;

/**
 * 孩子各评价项的星级汇总。列表按父评价项排列，一组的第一行带出父项名称和父项星级。
 */
public class AssessClickAdapter extends BaseAdapter {

	private ArrayList<AssessStar> assessStarList;
	private Context mContext;

	/**
	 * Keeps the given list itself; it must not be null, because getCount reads its size.
	 */
	public AssessClickAdapter(Context context, ArrayList<AssessStar> assessStarList) {
		this.mContext = context;
		this.assessStarList = assessStarList;
	}

	@Override
	public int getCount() {
		return assessStarList.size();
	}

	@Override
	public Object getItem(int position) {
		return assessStarList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the star record rather than the position.
		return assessStarList.get(position).getStarID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssessStar assessStar = assessStarList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assess_click, null);
			holder = new ViewHolder();
			holder.parentLayout = convertView.findViewById(R.id.parentLayout);
			holder.parentName = (TextView) convertView.findViewById(R.id.parentName);
			holder.parentRating = (RatingBar) convertView.findViewById(R.id.parentRating);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 父评价项换了才显示组头，回收的行要重新设置可见性
		if (position == 0 || assessStarList.get(position - 1).getParentAssessItemID() != assessStar.getParentAssessItemID()) {
			holder.parentLayout.setVisibility(View.VISIBLE);
			holder.parentName.setText(assessStar.getParentAssessItemName());
			holder.parentRating.setRating(assessStar.getParentStarLevel());
		} else {
			// GONE removes the header's space, so non-header rows sit tight under their group.
			holder.parentLayout.setVisibility(View.GONE);
		}
		holder.name.setText(assessStar.getAssessItemName());
		holder.rating.setRating(assessStar.getStarLevel());
		// For example, 3 users and 5 ratings show as "3人评价  共5次".
		holder.count.setText(assessStar.getUserCount() + "人评价  共" + assessStar.getAssessStarCount() + "次");
		return convertView;
	}

	static class ViewHolder {
		View parentLayout;
		TextView parentName;
		RatingBar parentRating;
		TextView name;
		RatingBar rating;
		TextView count;
	}
}
