/*
 * Binds a caller-owned list of dishes for a meal into rows of picture, name, ingredient preview
 * and calorie value. getView reuses rows through a ViewHolder tag. It loads the picture from a
 * thumbnail address built from the dish's picture value, then sets the three texts.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseCookBookV2.Food;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;

/**
 * 一餐的菜品：图片、菜名、用料和热量。
 */
public class FoodAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the caller's changes appear after notifyDataSetChanged.
	 */
	private ArrayList<Food> foodList;
	private Context mContext;

	/**
	 * Keeps the given list itself; it must not be null, because getCount reads its size.
	 */
	public FoodAdapter(Context context, ArrayList<Food> foodList) {
		this.mContext = context;
		this.foodList = foodList;
	}

	@Override
	public int getCount() {
		return foodList.size();
	}

	@Override
	public Object getItem(int position) {
		return foodList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are the dish IDs.
		return foodList.get(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Food food = foodList.get(position);
		ViewHolder holder;
		// A new row is inflated only when nothing is recycled, and its four views are cached in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_food, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.materials = (TextView) convertView.findViewById(R.id.materials);
			holder.value = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// PicURL is a file id, like the other uploaded pictures
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.kindergarten.example/thumbnail/" + food.getPicURL() + "/300", holder.pic,
				ImageUtils.defaultOption);
		holder.name.setText(food.getName());
		// Shows the ready-made ingredient preview text as given.
		holder.materials.setText(food.getMaterialsPreview());
		// The value gets the suffix 千卡, so 250 shows as 250千卡.
		holder.value.setText(food.getValue() + "千卡");
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
		TextView name;
		TextView materials;
		TextView value;
	}
}
