/*
 * Lists department members, each row showing an avatar fetched by the shared image loader from a
 * URL built from the member's user ID, the member's real name, and the mobile number. Views are
 * cached in a holder on the recycled view's tag, and the row id is the member's user ID.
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
import com.peldabex.timerecorder.po.ResponseDepartmentMember;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;

/**
 * 部门成员adapter
 */
public class DepartmentMemberAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ResponseDepartmentMember.DepartmentMember> departmentMemberList;

	public DepartmentMemberAdapter(Context mContext,
			ArrayList<ResponseDepartmentMember.DepartmentMember> departmentMemberList) {

		this.mContext = mContext;

		mInflater = LayoutInflater.from(mContext);
		this.departmentMemberList = departmentMemberList;
	}

	@Override
	public int getCount() {
		return departmentMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are user IDs, so a click handler can identify the member without needing the
		// list.
		return departmentMemberList.get(position).getUserID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResponseDepartmentMember.DepartmentMember departmentMember = this
				.departmentMemberList.get(position);

		ViewHolder viewHolder;

		if (convertView == null) {
			// Inflates through a new LayoutInflater from the stored context; the result is the
			// same layout that mInflater would produce.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_managedept, null);
			viewHolder = new ViewHolder();

			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.relationship = (TextView) convertView.findViewById(R.id.relationship);
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The URL ends in the user ID followed by a size segment of 100, and the default avatar
		// options give the placeholder while loading or on failure. The loader is obtained with
		// the application context from AppData, not the adapter's context.
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.avatars.example/userhead/"
						+ departmentMember.getUserID() + "/100/",
				((ImageView) convertView.findViewById(R.id.avatar)),
				ImageUtils.defaultavatarOption);
		
		viewHolder.name.setText(departmentMember.getRealName());
		// The text view named relationship holds the mobile number, matching the holder's own
		// field comment.
		viewHolder.relationship.setText(departmentMember.getMobile());

		return convertView;
	}

	static class ViewHolder {
		/**
		 * 姓名
		 */
		TextView name;
		/**
		 * 头像
		 */
		ImageView avatar;
		/**
		 * 手机号
		 */
		TextView relationship;
	}

}
