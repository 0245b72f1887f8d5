/*
 * Builds the side menu for the current role from parallel arrays of titles and icons chosen in
 * initMenu, and redraws when reFreshRole switches the role. getView pairs titles[position] with
 * icons[position], so both arrays must have the same length and order. It also reads the
 * ListView's checked state to show or hide a selection mark on each row.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldabex.timerecorder.R;

/**
 * 左侧菜单。行的顺序必须与 LeftDrawerFragment.changeItemClickListener 中同一身份的点击位置一致：
 * 1 教职工：班级管理、通知管理、班级时光轴、学校时光轴、考勤、食谱、云信息、学校信息、部门管理、快乐花园、班级圈、班级群、课程计划；
 * 2 家长：成长记录、我的家庭、云信息、食谱、表现、学校信息、快乐花园、班级群。其他身份没有菜单。
 * 选中的行取自 ListView 的选中状态，所以那个 ListView 要设置选择模式。
 */
public class LeftDrawerAdapter extends BaseAdapter {

	/**
	 * Holds thirteen icons, in the same order as the thirteen teacher titles built in initMenu.
	 * Adding or moving an entry here needs the same change there.
	 */
	private static final int[] TEACHER_ICONS = { R.drawable.ic_menu_class, R.drawable.ic_menu_notify,
			R.drawable.ic_menu_class_timeline, R.drawable.ic_menu_school_timeline, R.drawable.ic_menu_attendance,
			R.drawable.ic_menu_cookbook, R.drawable.ic_menu_cms, R.drawable.ic_menu_school,
			R.drawable.ic_menu_department, R.drawable.ic_menu_web, R.drawable.ic_menu_board, R.drawable.ic_menu_group, R.drawable.ic_menu_course_plan };

	/**
	 * Holds eight icons, matching the eight parent titles in initMenu one for one.
	 */
	private static final int[] FAMILY_ICONS = { R.drawable.ic_menu_timeline, R.drawable.ic_menu_family,
			R.drawable.ic_menu_cms, R.drawable.ic_menu_cookbook, R.drawable.ic_menu_assess, R.drawable.ic_menu_school,
			R.drawable.ic_menu_web, R.drawable.ic_menu_group };

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Read only for its checked positions, so getView can mark the current item.
	 */
	private ListView listView;
	/**
	 * Rebuilt by initMenu, and getCount follows its length.
	 */
	private String[] titles;
	/**
	 * Points at one of the shared static arrays or at a new empty array; it is never edited in
	 * place.
	 */
	private int[] icons;

	public LeftDrawerAdapter(Context context, int type, ListView listView) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.listView = listView;
		// initMenu runs before the adapter is handed out, so titles and icons are set before any
		// getCount call.
		initMenu(type);
	}

	/**
	 * Shows the menu of another role (ConstantVar.CURRENTROLE values).
	 */
	public void reFreshRole(int type) {
		// initMenu only swaps the arrays. Without the notify call that follows, visible rows would
		// keep the old role's items.
		initMenu(type);
		notifyDataSetChanged();
	}

	private void initMenu(int type) {
		switch (type) {
			// Role 1 gets the teacher set. One of its thirteen titles is a literal string rather
			// than a resource, but it still takes its slot in the order.
			case 1:
				titles = new String[] { mContext.getString(R.string.class_manager),
						mContext.getString(R.string.notify_manager), mContext.getString(R.string.classtimeline),
						mContext.getString(R.string.schooltimeline), mContext.getString(R.string.attandence),
						mContext.getString(R.string.cookbook), mContext.getString(R.string.cms),
						mContext.getString(R.string.school_info), mContext.getString(R.string.department_manage),
						"快乐花园", mContext.getString(R.string.class_social), mContext.getString(R.string.classgroup),
						mContext.getString(R.string.course_plan) };
				icons = TEACHER_ICONS;
				break;
			// Role 2 gets the parent set of eight titles.
			case 2:
				titles = new String[] { mContext.getString(R.string.app_name),
						mContext.getString(R.string.family_info), mContext.getString(R.string.cms),
						mContext.getString(R.string.cookbook), mContext.getString(R.string.assessment),
						mContext.getString(R.string.school_info), "快乐花园", mContext.getString(R.string.classgroup) };
				icons = FAMILY_ICONS;
				break;
			default:
				// Any other role gets empty arrays, so the menu shows no rows and nothing is read
				// from null.
				titles = new String[0];
				icons = new int[0];
				break;
		}
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_left_drawer, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.selector = convertView.findViewById(R.id.selector);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The same position indexes both arrays, which is why they must line up.
		holder.icon.setImageResource(icons[position]);
		holder.name.setText(titles[position]);
		// Set on every bind, because a recycled row keeps its earlier state; INVISIBLE keeps the
		// mark's space so the rows stay aligned.
		if (listView.isItemChecked(position)) {
			holder.selector.setVisibility(View.VISIBLE);
		} else {
			holder.selector.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		View selector;
	}
}
