/*
 * Shows notifications as a two-sided conversation: getItemViewType compares each sender with the
 * sendUserID given at construction. Rows from that user use the right-hand layout and all other
 * rows use the left-hand one. getViewTypeCount reports two types, so the list passes back only a
 * recycled view of the same type, and the holder's fields match the layout. Each row shows the
 * sender's avatar, the content and a date string.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseNotify;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;

public class NotifyAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private int sendUserID;
	private ArrayList<ResponseNotify.Notify> notifyList;
	
	/**
	 * View type values must lie in 0 to getViewTypeCount() - 1, which is why they are 0 and 1.
	 */
	private static final int COM_MSG = 0;
	private static final int TO_MSG = 1;

	public NotifyAdapter(Context context, ArrayList<ResponseNotify.Notify> notifyList, int sendUserID) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.sendUserID = sendUserID;
		this.notifyList = notifyList;
	}
	
	@Override
	public int getCount() {
		return notifyList.size();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		ResponseNotify.Notify notify = notifyList.get(position);
		// With sendUserID 42, a notification sent by user 42 is TO_MSG (right layout) and one sent
		// by user 7 is COM_MSG (left layout).
		return notify.getSendUserID() == sendUserID ? TO_MSG : COM_MSG;
	}

	@Override
	public ResponseNotify.Notify getItem(int position) {
		return notifyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the notification's own ID, so the id follows the item when the list is replaced.
		return notifyList.get(position).getID();
	}
	
	/**
	 * A null list is ignored and the current rows stay.
	 */
	public void refreshData(ArrayList<ResponseNotify.Notify> notifyList) {
		if(notifyList != null) {
			this.notifyList = notifyList;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = getItemViewType(position);
		ViewHolder viewHolder = null;
		ResponseNotify.Notify notify = notifyList.get(position);
		// Which layout is inflated depends on the row type computed above; both layouts must
		// provide avatar, content and date views.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			switch (itemType) {
				case COM_MSG:
					convertView = mInflater.inflate(R.layout.item_notify_left, null);
					break;
				case TO_MSG:
					convertView = mInflater.inflate(R.layout.item_notify_right, null);
					break;
			}
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar always shows the sender, so on right-hand rows it is the sendUserID user.
		ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + notify.getSendUserID() + "/100/", viewHolder.avatar, ImageUtils.defaultavatarOption);
		viewHolder.content.setText(notify.getContent());
		viewHolder.date.setText(notify.getApartdDate());
		return convertView;
	}
	
	static class ViewHolder {
		ImageView avatar;
		TextView content;
		TextView date;
		ImageLoader.ImageContainer avatarRequest;
	}

}
