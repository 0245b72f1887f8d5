/*
 * Drives an expandable list of selectable groups. The outer SparseArray holds one section per
 * group type key, and each inner SparseArray holds that type's groups under their own keys.
 * Section and row positions map through valueAt and keyAt, so both follow the arrays' ascending
 * key order. Checkbox state is read from each Group's chosen flag, and every change by the user is
 * reported to the activity, which adds or removes the matching selection.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseGroups.Group;
import com.peldabex.timerecorder.ui.activity.ShareeRangeGroupUpActivity;

/**
 * 发布话题的群范围：按群类型分组（键为 GroupType：0 自定义 1 学校 2 班级 3 教师），每组列出该类型的群，
 * 勾选状态取自 Group.isChosen，勾选变化交给 ShareeRangeGroupUpActivity 增删已选标签。
 */
public class GroupUpRangeAdapter extends BaseExpandableListAdapter {

	/**
	 * Row views cached on each child row's tag. The row click listener reads them back from there.
	 */
	static class ViewHolder {
		TextView name;
		TextView description;
		CheckBox ischosen;
	}

	/**
	 * Receives the addABodyText and removeABodyText calls when a row's checkbox changes.
	 */
	private ShareeRangeGroupUpActivity mActivity;
	private LayoutInflater inflater;
	/**
	 * The activity's own array: its chosen flags change there and show here after
	 * notifyDataSetChanged.
	 */
	private SparseArray<SparseArray<Group>> groupsSparseArray;

	public GroupUpRangeAdapter(ShareeRangeGroupUpActivity activity, SparseArray<SparseArray<Group>> groupsSparseArray) {
		this.mActivity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.groupsSparseArray = groupsSparseArray;
	}

	@Override
	public int getGroupCount() {
		// There is one section per type key present, so a type with no entry in the outer array
		// gets no header.
		return groupsSparseArray.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupsSparseArray.valueAt(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupsSparseArray.valueAt(groupPosition);
	}

	@Override
	public Group getChild(int groupPosition, int childPosition) {
		return groupsSparseArray.valueAt(groupPosition).valueAt(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Section IDs are the type keys and row IDs are the inner keys. The stable IDs declared
		// below hold as long as those keys do not change between refreshes.
		return groupsSparseArray.keyAt(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupsSparseArray.valueAt(groupPosition).keyAt(childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_up_range_header, null);
			// A clickable header view handles its own taps, so the list does not receive the click
			// that would collapse or expand the section.
			convertView.setClickable(true);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// Keys 1 to 3 get their own titles; 0 and any other key show 自定义群.
		switch (groupsSparseArray.keyAt(groupPosition)) {
			case 1:
				name.setText("学校群");
				break;
			case 2:
				name.setText("班级群");
				break;
			case 3:
				name.setText("教师群");
				break;
			default:
				name.setText("自定义群");
				break;
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Both values are final so the listeners below capture the type and group of this bind.
		final int type = groupsSparseArray.keyAt(groupPosition);
		final Group group = getChild(groupPosition, childPosition);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_up_range, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.ischosen = (CheckBox) convertView.findViewById(R.id.ischosen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// detach the listener so restoring the state does not report a change
		holder.ischosen.setOnCheckedChangeListener(null);
		holder.ischosen.setChecked(group.isChosen());
		holder.name.setText(group.getName());
		holder.description.setText(group.getUserLabel());
		// A fresh listener is attached on each bind, so it reports this row's type and group, not
		// those of the row the view was recycled from.
		holder.ischosen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A check passes the whole Group, while an uncheck passes only its ID.
				if (isChecked) {
					mActivity.addABodyText(type, group);
				} else {
					mActivity.removeABodyText(type, group.getID());
				}
			}
		});
		// A row click flips the checkbox, which fires the listener above.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The holder comes from the clicked row view's tag, so the checkbox flipped is the
				// one in that same row.
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.ischosen.setChecked(!holder.ischosen.isChecked());
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row is selectable.
		return true;
	}
}
