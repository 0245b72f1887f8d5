/*
 * Lists the user's groups, each row with the group name and the user's label in it. A type header
 * appears on the first row of each run of the same group type. The header rule compares each row
 * only with the one before it, so the list must arrive already grouped by type for each type to
 * get a single header.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseGroups.GroupAndUser;

import java.util.ArrayList;

/**
 * 我的群列表。列表按学校、班级、教师、自定义的顺序排列，每类的第一行带出类名；
 * 每行是群名和我在群里的身份（UserLabel）。
 */
public class GroupsAdapter extends BaseAdapter {

	/**
	 * Held by reference, so positions stay in step with the caller's list.
	 */
	private ArrayList<GroupAndUser> groupList;
	private Context mContext;

	/**
	 * Keeps the given list itself, so positions match the caller's list.
	 */
	public GroupsAdapter(Context context, ArrayList<GroupAndUser> groupList) {
		this.mContext = context;
		this.groupList = groupList;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are the IDs of the group inside each entry.
		return groupList.get(position).getGroup().getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupAndUser groupAndUser = groupList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_groups, null);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 群类型换了才显示类名
		if (position == 0 || groupList.get(position - 1).getGroupType() != groupAndUser.getGroupType()) {
			// For example, types 1,1,2 show headers on rows 0 and 2 only. The GONE branch matters
			// because a recycled row may have shown a header before.
			holder.type.setVisibility(View.VISIBLE);
			switch (groupAndUser.getGroupType()) {
				// Types 1 to 3 have their own names; any other value shows as 自定义群.
				case 1:
					holder.type.setText("学校群");
					break;
				case 2:
					holder.type.setText("班级群");
					break;
				case 3:
					holder.type.setText("教师群");
					break;
				default:
					holder.type.setText("自定义群");
					break;
			}
		} else {
			holder.type.setVisibility(View.GONE);
		}
		holder.name.setText(groupAndUser.getGroup().getName());
		// The label comes from the user part of the entry, not from the group.
		holder.description.setText(groupAndUser.getUser().getUserLabel());
		return convertView;
	}

	static class ViewHolder {
		TextView type;
		TextView name;
		TextView description;
	}
}
