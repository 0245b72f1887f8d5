/*
 * Binds a caller-owned list of departments to rows that show the name and the staff count. getView
 * reuses rows through a ViewHolder kept as the view's tag and fills both text views from the Dept
 * at that position.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseDept;

import java.util.List;

/**
 * 部门列表：部门名称和员工人数。点击进入部门成员由调用方处理。
 */
public class DepartmentAdapter extends BaseAdapter {
	/**
	 * Not copied, so the caller's edits show only after notifyDataSetChanged.
	 */
	private List<ResponseDept.Dept> deptList;
	private Context mContext;

	/**
	 * Keeps the given list itself; it must not be null, because getCount reads its size.
	 */
	public DepartmentAdapter(Context context, List<ResponseDept.Dept> deptList) {
		mContext = context;
		this.deptList = deptList;
	}

	@Override
	public int getCount() {
		return deptList.size();
	}

	@Override
	public Object getItem(int position) {
		return deptList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are department IDs.
		return deptList.get(position).getDept_ID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResponseDept.Dept dept = deptList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only when there is no row to reuse; the two text views are then looked up
			// once and cached.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_department, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(dept.getSchool_Dept_Name());
		// The count gets the suffix 人, so 12 staff shows as 12人.
		viewHolder.count.setText(dept.getStaff_Counts() + "人");
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView count;
	}
}
