/*
 * Shows class members with avatar and name, plus a job label when type is 0. Data can be given at
 * construction or later through setData, which replaces the list and redraws. The two-argument
 * constructor starts with an empty list, so getCount is 0 until setData is called. Avatars load by
 * member ID through the shared image loader with the default avatar option.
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
import com.peldabex.timerecorder.po.ResponseClassMemberInfo.ClassMember;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;

public class ClassMemberAdapter extends BaseAdapter {

	private ArrayList<ClassMember> classMemberList;
	private Context mcontext;
	/**
	 * Chooses the row style: 0 shows the job label, and any other value hides it.
	 */
	private int type;

	public ClassMemberAdapter(Context context, ArrayList<ClassMember> classMemberList, int type) {
		this.classMemberList = classMemberList;
		this.mcontext = context;
		this.type = type;
	}

	public ClassMemberAdapter(Context context, int type) {
		this.classMemberList = new ArrayList<ClassMember>();
		this.mcontext = context;
		this.type = type;
	}

	public void setData(ArrayList<ClassMember> classMemberList) {
		this.classMemberList = classMemberList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return classMemberList.size();
	}

	@Override
	public Object getItem(int position) {

		return classMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row ID is the member's ID, so click listeners receive it as their id argument.
		return classMemberList.get(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		ClassMember classMember = classMemberList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_class_member, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.job = (TextView) convertView.findViewById(R.id.job);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because recycled rows may come from a list built with
		// the other type.
		if (type == 0) {
			holder.job.setVisibility(View.VISIBLE);
			// Job type 0 maps to the teacher label. Any other value shows the childcare-worker
			// label.
			holder.job.setText(classMember.getJobType() == 0 ? "老师" : "保育员");
		} else {
			holder.job.setVisibility(View.GONE);
		}
		holder.name.setText(classMember.getName());
		// The avatar is requested on every bind, so a recycled row gets the current member's
		// picture. The URL is built from the member ID with a fixed size segment.
		ImageUtils
				.getImageLoader(AppData.getContext())
				.displayImage("https://photo.kindergarten.example/userhead/" + classMember.getID() + "/100/", holder.avatar,
						ImageUtils.defaultavatarOption);

		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView job;
		ImageView avatar;
	}
}
