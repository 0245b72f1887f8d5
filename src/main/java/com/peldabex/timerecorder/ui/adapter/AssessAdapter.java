/*
 * Shows one row per AssessStar in the list it was given, with the item title and a RatingBar set
 * to its level. Rows are recycled through a ViewHolder stored in the view's tag. Because the
 * adapter keeps the caller's list, the caller must call notifyDataSetChanged after changing that
 * list.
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
import com.peldabex.timerecorder.po.AssessStar;

import java.util.ArrayList;

/**
 * 点评记录中的星级列表：每行一个评价项名称和它的星级。
 */
public class AssessAdapter extends BaseAdapter {

	private ArrayList<AssessStar> starList;
	private Context mContext;

	/**
	 * Keeps the given list itself; it must not be null, because getCount reads its size.
	 */
	public AssessAdapter(Context context, ArrayList<AssessStar> starList) {
		this.mContext = context;
		this.starList = starList;
	}

	@Override
	public int getCount() {
		return starList.size();
	}

	@Override
	public Object getItem(int position) {
		return starList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not identify an item once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssessStar assessStar = starList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the row's root layout params from XML are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assess, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			// The holder is stored in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(assessStar.getTitle());
		// Every field is set on each bind, so a recycled row never keeps an old title or rating.
		holder.rating.setRating(assessStar.getLevel());
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		RatingBar rating;
	}
}
