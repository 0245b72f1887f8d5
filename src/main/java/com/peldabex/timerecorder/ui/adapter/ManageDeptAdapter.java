/*
 * Shows department users, one row each, with an avatar loaded from the user's ID, the real name
 * and the post name. getView inflates item_managedept once per row, keeps its three views in a
 * ViewHolder stored as the row's tag, and refills them on every bind.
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
import com.peldabex.timerecorder.po.ResponseDept;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.List;

public class ManageDeptAdapter extends BaseAdapter {
	private List<ResponseDept.DepartmentUser> departmentUserList;
	private Context mContext;

	/**
	 * The list is held as given, not copied, and getCount and getView read it directly, so it must
	 * not be null.
	 */
	public ManageDeptAdapter(Context context, List<ResponseDept.DepartmentUser> departmentUserList) {
		mContext = context;
		this.departmentUserList = departmentUserList;
	}

	@Override
	public int getCount() {
		return departmentUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return departmentUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are user IDs rather than positions.
		return departmentUserList.get(position).getUser_ID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResponseDept.DepartmentUser departmentUser = departmentUserList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_managedept, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.relationship = (TextView) convertView.findViewById(R.id.relationship);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar URL puts the user ID and a size of 100 into the photo host's userhead path.
		ImageUtils
				.getImageLoader(AppData.getContext())
				.displayImage(
						"https://photo.media-host.example/userhead/"
								+ departmentUser.getUser_ID() + "/100/",
						(ImageView) convertView.findViewById(R.id.avatar),
						ImageUtils.defaultavatarOption);
		viewHolder.name.setText(departmentUser.getReal_Name());
		viewHolder.relationship.setText(departmentUser.getPost_Name());
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView relationship;
	}
}
