/*
 * Shows one row per user from a class's card history: avatar, real name, and the user's card times
 * joined by commas. Avatars load through the shared image loader with the application context,
 * keyed on the user ID, using the default avatar option. Rows are recycled through the ViewHolder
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

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseCardHistory.CardHistory;
import com.peldabex.timerecorder.po.ResponseClassCardHistory.UserCardHistory;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.Util;

import java.util.ArrayList;

public class AttendanceManagerForClassAdpter extends BaseAdapter {

	private ArrayList<UserCardHistory> userCardHistoryList;
	private Context mcontext;

	public AttendanceManagerForClassAdpter(Context context, ArrayList<UserCardHistory> userCardHistoryList) {
		this.userCardHistoryList = userCardHistoryList;
		this.mcontext = context;
	}

	@Override
	public int getCount() {

		return userCardHistoryList.size();
	}

	@Override
	public Object getItem(int position) {

		return userCardHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0, so callers handling clicks should identify the user by position
		// rather than by id.
		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		UserCardHistory mUserCardHistory = userCardHistoryList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_attendance_manager_for_class, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 加载头像
		ImageUtils
				.getImageLoader(AppData.getContext())
				.displayImage("https://photo.kindergarten.example/userhead/" + mUserCardHistory.getUserID() + "/100/",
						holder.avatar, ImageUtils.defaultavatarOption);
		
		// The name is set before the early return below, so rows without card records still show
		// who they belong to.
		holder.name.setText(mUserCardHistory.getRealName());
		
		// A null or empty card list shows the no-attendance string and returns early. This also
		// keeps the trailing-comma trim below from running on an empty buffer.
		if(mUserCardHistory.getCardHistoryList() == null || mUserCardHistory.getCardHistoryList().size() == 0){
			holder.description.setText(mcontext.getResources().getString(R.string.noattendeance));
			return convertView;
		}
		// Each card time is formatted with Util.formatTime and followed by a comma. The final
		// substring drops only the last comma: times t1 and t2 build "t1,t2," and display as
		// "t1,t2".
		StringBuffer mCardTime = new StringBuffer();
		for(CardHistory mCardHistory:mUserCardHistory.getCardHistoryList()){
			mCardTime.append(Util.formatTime(mCardHistory.getCardTime())).append(",");
		}
		holder.description.setText(mCardTime.substring(0, mCardTime.length()-1));		
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView description;
		ImageView avatar;
	}

}
