/*
 * Shows one tab per category with its name, a count of rated items and a mark under the selected
 * tab. The chosen flag and the count are read from each AssessItemTree on every bind. The caller
 * must update them and call notifyDataSetChanged for the tabs to change.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseAssessItemTree.AssessItemTree;

import java.util.ArrayList;

/**
 * 评价大类标签：名称、已打星的项数（num，为 0 时不显示），选中的标签下方有标记。
 */
public class AssessTabAdapter extends BaseAdapter {

	private ArrayList<AssessItemTree> assessItemTreeList;
	private Context mcontext;

	public AssessTabAdapter(Context context, ArrayList<AssessItemTree> assessItemTreeList) {
		this.assessItemTreeList = assessItemTreeList;
		this.mcontext = context;
	}

	@Override
	public int getCount() {
		return assessItemTreeList.size();
	}

	@Override
	public Object getItem(int position) {
		return assessItemTreeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not identify a category once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		AssessItemTree assessItemTree = assessItemTreeList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_assess_tab, null);
			holder = new ViewHolder();
			holder.assessItemName = (TextView) convertView.findViewById(R.id.assessItemName);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.isChosen = (ImageView) convertView.findViewById(R.id.isChosen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// INVISIBLE keeps the mark's space so the names stay aligned.
		if (assessItemTree.isChosen()) {
			holder.isChosen.setVisibility(View.VISIBLE);
		} else {
			holder.isChosen.setVisibility(View.INVISIBLE);
		}
		// For example, num 2 shows "2"; 0 or a negative count hides the badge.
		if (assessItemTree.getNum() > 0) {
			holder.num.setVisibility(View.VISIBLE);
			holder.num.setText(assessItemTree.getNum() + "");
		} else {
			// GONE, unlike the mark's INVISIBLE, lets the name take the badge's space.
			holder.num.setVisibility(View.GONE);
		}
		holder.assessItemName.setText(assessItemTree.getAssessItemName());
		return convertView;
	}

	static class ViewHolder {
		TextView assessItemName;
		TextView num;
		ImageView isChosen;
	}
}
