/*
 * Shows an array of dish names as one text row each, in array order. getView looks up the single
 * text view on every bind and sets the trimmed name.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldabex.timerecorder.R;

/**
 * 一餐的菜名，每个名字一行（FoodText 按逗号拆开）。
 */
public class FoodTextAdapter extends BaseAdapter {

	/**
	 * Not copied; a null array would make getCount fail.
	 */
	private String[] foodNames;
	private Context mContext;

	public FoodTextAdapter(Context context, String[] foodNames) {
		this.mContext = context;
		this.foodNames = foodNames;
	}

	@Override
	public int getCount() {
		return foodNames.length;
	}

	@Override
	public Object getItem(int position) {
		return foodNames[position];
	}

	@Override
	public long getItemId(int position) {
		// The position is the ID, since names carry no ID of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_food_text, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(foodNames[position].trim());
		return convertView;
	}
}
