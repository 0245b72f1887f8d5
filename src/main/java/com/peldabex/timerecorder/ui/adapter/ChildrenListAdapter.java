/*
 * Lists a parent's children from a caller-owned list, one row per Child. getView reuses rows
 * through a ViewHolder tag, loads the avatar by child ID and shows the name. Only a child whose
 * class ID is 0 gets the extra note line.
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
import com.peldabex.timerecorder.po.UserInfo.Child;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;

/**
 * 家长的孩子列表：头像、姓名，未分班的孩子注明"尚未分班"。
 */
public class ChildrenListAdapter extends BaseAdapter {

	/**
	 * Held by reference and not copied, so the caller's edits show only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Child> childList;
	private Context mContext;

	/**
	 * Keeps the given list itself; it must not be null, because getCount reads its size.
	 */
	public ChildrenListAdapter(Context context, ArrayList<Child> childList) {
		this.mContext = context;
		this.childList = childList;
	}

	@Override
	public int getCount() {
		return childList.size();
	}

	@Override
	public Object getItem(int position) {
		return childList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are the child IDs.
		return childList.get(position).getChildrenID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Child child = childList.get(position);
		ViewHolder holder;
		// A new row is inflated only when nothing is recycled. Its three views are then looked up
		// once and cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_children_list, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar address is built from the child ID on every bind, so a reused row gets the
		// current child's picture.
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.kidcare.example/userhead/" + child.getChildrenID() + "/100/",
				holder.avatar, ImageUtils.defaultavatarOption);
		holder.name.setText(child.getChildrenName());
		// 班级ID为0表示尚未分班
		if (child.getClassID() == 0) {
			// Both branches set visibility, because a recycled row may come from a child in the
			// other state.
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText("尚未分班");
		} else {
			holder.description.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView description;
	}
}
