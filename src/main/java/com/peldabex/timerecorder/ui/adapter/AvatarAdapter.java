/*
 * Turns a comma-separated string of user IDs into a row of avatar cells. The constructor parses
 * the IDs once, and each cell shows the ID at its position in the order given. getView only loads
 * the avatar for that ID into a reused or newly inflated cell.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;

/**
 * 一排头像：ids 为逗号分隔的用户ID，每个ID一格；空串没有头像。
 */
public class AvatarAdapter extends BaseAdapter {

	/**
	 * Holds the trimmed IDs in input order. Duplicates are kept, so "5,5" gives two cells.
	 */
	private ArrayList<String> idList = new ArrayList<String>();
	private Context mContext;

	public AvatarAdapter(Context context, String ids) {
		this.mContext = context;
		// "" or blank parts such as "1,,2" add no cell.
		for (String id : ids.split(",")) {
			if (id.trim().length() > 0) {
				idList.add(id.trim());
			}
		}
	}

	@Override
	public int getCount() {
		return idList.size();
	}

	@Override
	public Object getItem(int position) {
		return idList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the ID, since the list may hold the same user ID twice.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no holder here, so findViewById runs on every bind to reach the avatar view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_avatar, null);
		}
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.app.example/userhead/" + idList.get(position) + "/100/",
				(ImageView) convertView.findViewById(R.id.avatar), ImageUtils.defaultavatarOption);
		return convertView;
	}
}
