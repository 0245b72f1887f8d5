/*
 * Lists one row per daily nutrient, showing its name with the unit in parentheses and its value
 * with two decimals. Values below 0.01 are shown in red with a crying icon, others in green with a
 * smiling icon, and rows alternate between white and a light shade. A holder caches each row's
 * views on the recycled view's tag.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.DailyNutriment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 每日营养的适配器
 */
public class DailyNutritionAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The initial empty list is replaced by the constructor argument; the adapter keeps that
	 * reference and does not copy it.
	 */
	private List<DailyNutriment> dailyNutrimentList = new ArrayList<>();

	public DailyNutritionAdapter(Context mContext,
			List<DailyNutriment> dailyNutrimentList) {
		this.mContext = mContext;
		this.dailyNutrimentList = dailyNutrimentList;
		mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return dailyNutrimentList.size();
	}

	@Override
	public DailyNutriment getItem(int position) {
		return dailyNutrimentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the nutrient ID as the row id, so it stays with the entry rather than the position.
		return dailyNutrimentList.get(position).getNutrimentID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DailyNutriment dailyNutriment = dailyNutrimentList.get(position);

		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_daily_nutrition, null);
			viewHolder = new ViewHolder();

			viewHolder.nutrimentName = (TextView) convertView.findViewById(R.id.nutrimentName);
			viewHolder.isOK = (ImageView) convertView.findViewById(R.id.isOK);
			viewHolder.actual = (TextView) convertView.findViewById(R.id.actual);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nutrimentName.setText(dailyNutriment.getNutrimentName()+"("+ dailyNutriment.getNutrimentUnit()+")");
		// The pattern always prints two decimals and at least one integer digit: 3.456 becomes
		// "3.46" and 0.004 becomes "0.00".
		viewHolder.actual.setText(new DecimalFormat("#####0.00").format(dailyNutriment.getValue()));
		
		// Anything under 0.01, including negatives, shows as 0.00 or less and is marked as
		// missing. Both branches set a colour and an icon because a recycled view still carries
		// the previous row's state.
		if(dailyNutriment.getValue() < 0.01)
		{
			viewHolder.actual.setTextColor(mContext.getResources().getColor(R.color.bottom_red));
			viewHolder.isOK.setImageResource(R.drawable.ic_cry);
		}
		else
		{
			viewHolder.actual.setTextColor(mContext.getResources().getColor(R.color.nutrition_green));
			viewHolder.isOK.setImageResource(R.drawable.ic_smile);
		}
		
		int colorBackground;
		// Odd positions are white and even positions, starting at 0, get the shade; the background
		// is set on every bind so recycled rows do not keep the old colour.
		if((position % 2) == 1)
		{
			colorBackground = mContext.getResources().getColor(R.color.white);
		}
		else
		{
			colorBackground = mContext.getResources().getColor(R.color.black_15_percent);
		}
		convertView.setBackgroundColor(colorBackground);
		return convertView;
	}

	static class ViewHolder {
		TextView nutrimentName;
		ImageView isOK;
		TextView actual;
	}

}
