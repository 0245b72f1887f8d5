/*
 * Binds a caller-owned list of child assessment records to list rows, one row per record in list
 * order. getView inflates a row only when no recycled view is given and caches its four views in a
 * ViewHolder stored as the view's tag. It then fills the avatar, name, star rating and assessment
 * count from the record at that position, so every field is rewritten on each bind.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseAssessInfo.AssessInfo;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;

/**
 * 家长的孩子列表，每个孩子带总评星级和被评价次数（TotalAssessPercentage 是总评星级，不是百分比）。
 */
public class AssessmentChildAdapter extends BaseAdapter {

	/**
	 * Held by reference and not copied, so changes the caller makes to it show only after
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<AssessInfo> assessInfoList;
	private Context mContext;

	/**
	 * Keeps the given list itself; it must not be null, because getCount reads its size.
	 */
	public AssessmentChildAdapter(Context context, ArrayList<AssessInfo> assessInfoList) {
		this.mContext = context;
		this.assessInfoList = assessInfoList;
	}

	@Override
	public int getCount() {
		return assessInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return assessInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are child IDs, which also key the avatar URL.
		return assessInfoList.get(position).getChildrenID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssessInfo assessInfo = assessInfoList.get(position);
		ViewHolder holder;
		// A null convertView means there is no row to reuse. Otherwise the tag set here is read
		// back, so every row view this adapter returns carries a ViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assessment_child, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar address is built from the child ID, so a recycled row is pointed at the
		// current child's picture on every bind.
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.kidcare.example/userhead/" + assessInfo.getChildrenID() + "/100/",
				holder.avatar, ImageUtils.defaultavatarOption);
		holder.name.setText(assessInfo.getRealName());
		// The star level goes straight into the RatingBar; no scaling is done here.
		holder.rating.setRating(assessInfo.getStarLevel());
		// The count is joined into the label, so a count of 3 shows as 评价3次.
		holder.description.setText("评价" + assessInfo.getAssessCount() + "次");
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		RatingBar rating;
		TextView description;
	}
}
