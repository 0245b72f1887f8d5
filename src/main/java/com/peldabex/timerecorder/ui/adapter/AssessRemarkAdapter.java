/*
 * Binds each AssessRemark to a row showing the publisher's avatar, a level icon, the remark text,
 * the author and the time. Rows are recycled through a ViewHolder kept in the tag. Because of that
 * recycling, the avatar and icon are reset on every bind. The adapter keeps the caller's list, so
 * changes show only after notifyDataSetChanged.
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
import com.peldabex.timerecorder.po.ResponseAssessRemark.AssessRemark;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;

/**
 * 评语列表：评语等级图标（3好 2中 1差）、评语内容、发布人和时间。
 */
public class AssessRemarkAdapter extends BaseAdapter {

	private ArrayList<AssessRemark> remarkList;
	private Context mContext;

	/**
	 * Keeps the given list itself; it must not be null, because getCount reads its size.
	 */
	public AssessRemarkAdapter(Context context, ArrayList<AssessRemark> remarkList) {
		this.mContext = context;
		this.remarkList = remarkList;
	}

	@Override
	public int getCount() {
		return remarkList.size();
	}

	@Override
	public Object getItem(int position) {
		return remarkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the remark record rather than the position.
		return remarkList.get(position).getRemarkID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssessRemark assessRemark = remarkList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assess_remark, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.level = (ImageView) convertView.findViewById(R.id.level);
			holder.remark = (TextView) convertView.findViewById(R.id.remark);
			holder.auth = (TextView) convertView.findViewById(R.id.auth);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 没有发布人时显示默认头像
		if (assessRemark.getPublisher() != null) {
			// The image loader fetches the avatar by the publisher's member ID, with the
			// default-avatar display options.
			ImageUtils.getImageLoader(AppData.getContext()).displayImage(
					"https://photo.kidcare.example/userhead/" + assessRemark.getPublisher().getMemberID() + "/100/",
					holder.avatar, ImageUtils.defaultavatarOption);
		} else {
			// The local image must be set explicitly, or a recycled row would keep the previous
			// publisher's avatar.
			holder.avatar.setImageResource(R.drawable.ic_avatar);
		}
		// Only 3 and 2 have their own icons; 1 and any other value fall to the default and show
		// the crying face.
		switch (assessRemark.getRemarkLevel()) {
			case 3:
				holder.level.setImageResource(R.drawable.ic_smile);
				break;
			case 2:
				holder.level.setImageResource(R.drawable.ic_remark_middle);
				break;
			default:
				holder.level.setImageResource(R.drawable.ic_cry);
				break;
		}
		holder.remark.setText(assessRemark.getRemark());
		holder.auth.setText(assessRemark.getAuth());
		// The time is shown exactly as the record provides it.
		holder.time.setText(assessRemark.getPubTimeSpan());
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		ImageView level;
		TextView remark;
		TextView auth;
		TextView time;
	}
}
