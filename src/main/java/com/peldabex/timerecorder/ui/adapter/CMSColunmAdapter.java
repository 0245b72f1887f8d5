/*
 * Lists CMS columns by name, with an indicator image visible on those marked chosen. Selection
 * state lives in each CMSColumn and this adapter only reflects it, so a change to a column's
 * chosen flag shows up only after the list is redrawn. Rows are recycled through the ViewHolder
 * kept in each view's tag.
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
import com.peldabex.timerecorder.po.ResponseCMSColumn.CMSColumn;

import java.util.ArrayList;

public class CMSColunmAdapter extends BaseAdapter {

	private ArrayList<CMSColumn> cmsColumnList;
	private Context mcontext;

	public CMSColunmAdapter(Context context, ArrayList<CMSColumn> cmsColumnList) {
		this.cmsColumnList = cmsColumnList;
		this.mcontext = context;
	}

	@Override
	public int getCount() {

		return cmsColumnList.size();
	}

	@Override
	public Object getItem(int position) {

		return cmsColumnList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Columns have no ID of their own here, so the row ID is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		CMSColumn cmsColumn = cmsColumnList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_cms_column, null);
			holder = new ViewHolder();
			// The name TextView is looked up under the assessItemName ID in the item_cms_column
			// layout.
			holder.CMSName = (TextView) convertView.findViewById(R.id.assessItemName);
			holder.isChosen = (ImageView) convertView.findViewById(R.id.isChosen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// INVISIBLE rather than GONE keeps the indicator's space, so column names stay aligned
		// whether or not they are chosen.
		if (cmsColumn.isChosen()) {
			holder.isChosen.setVisibility(View.VISIBLE);
		} else {
			holder.isChosen.setVisibility(View.INVISIBLE);
		}
		holder.CMSName.setText(cmsColumn.getColName());
		return convertView;
	}

	static class ViewHolder {
		TextView CMSName;
		ImageView isChosen;
	}
}
