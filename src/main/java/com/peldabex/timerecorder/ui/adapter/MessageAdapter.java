/*
 * Backs a message list: each row comes from one ResponseMessage.Message in the current list, which
 * the constructor or refreshData sets. getView reuses rows through a ViewHolder stored in the
 * view's tag. It first styles the row by the unread count and then fills the avatar, name and
 * description by message type. Types 2 and 3 load a remote avatar through ImageUtils' loader. The
 * message content is set for every row.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseMessage;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list so getCount returns 0 when the one-argument constructor is used and
	 * refreshData has not yet been called.
	 */
	private List<ResponseMessage.Message> data = new ArrayList<ResponseMessage.Message>();
	private Context mContext;
	private LayoutInflater mInflater;
	
	public MessageAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public MessageAdapter(Context context, List<ResponseMessage.Message> data) {
		this.mContext = context;
		// The caller's list is kept by reference, so later changes to it show only after
		// notifyDataSetChanged.
		this.data = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id; ids do not follow a message when the list changes.
		return  position;
	}

	/**
	 * A null list is ignored and the current rows stay; any other list replaces the data and
	 * redraws the rows.
	 */
	public void refreshData(List<ResponseMessage.Message> data) {
		if(data != null) {
			this.data = data;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ResponseMessage.Message message = data.get(position);
		ViewHolder holder;
		// Inflation and the findViewById lookups run only for a new row; a recycled row gets its
		// holder back from the tag.
		if(mView == null) {
			mView = mInflater.inflate(R.layout.item_message, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) mView.findViewById(R.id.avatar);
			holder.name = (TextView) mView.findViewById(R.id.name);
			holder.description = (TextView) mView.findViewById(R.id.description);
			holder.content = (TextView) mView.findViewById(R.id.content);
			holder.front = (RelativeLayout) mView.findViewById(R.id.front);
			mView.setTag(holder);
		} else {
			holder = (ViewHolder) mView.getTag();
		}
		// Both branches set the background and all three text colours, so a recycled row never
		// keeps the styling of the message it showed before. A count above 0 gives a white row
		// with black text; 0 or less gives the app background with half-black text.
		if (message.getMessageCount() > 0) {
			holder.front.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.description.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.content.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			holder.front.setBackgroundColor(mContext.getResources().getColor(R.color.background_app));
			holder.name.setTextColor(mContext.getResources().getColor(R.color.black_50_percent));
			holder.description.setTextColor(mContext.getResources().getColor(R.color.black_50_percent));
			holder.content.setTextColor(mContext.getResources().getColor(R.color.black_50_percent));
		}
		switch (message.getMessageType()) {
			// Type 1 is a school notice with a fixed icon and the title text "school notice".
			case 1:	// 校园公告
				holder.avatar.setImageResource(R.drawable.ic_mass);
				holder.name.setText("学校公告");
				holder.description.setVisibility(View.VISIBLE);
				// Auth is split at its first "|" into "left(right)", so "A|B" shows as "A(B)" and
				// "A|B|C" as "A(B|C)"; auth without "|" is shown unchanged.
				holder.description.setText(message.getAuth().contains("|") ? message.getAuth().substring(0, message.getAuth().indexOf("|")) + "(" + message.getAuth().substring(message.getAuth().indexOf("|") + 1, message.getAuth().length()) + ")" : message.getAuth());
				break;
			case 2:
				holder.name.setText(message.getRecUserName());
				// The avatar URL is built from the recipient's user id with a fixed size segment
				// of 100; defaultavatarOption supplies the placeholder.
				ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + message.getRecUserID() + "/100/", holder.avatar, ImageUtils.defaultavatarOption);
				holder.description.setVisibility(View.GONE);
				break;
			case 3:
				// In type 3, a recipient id of 0 marks a broadcast notice, which gets a fixed icon
				// and the "broadcast notice" title with the same auth formatting as type 1. Any
				// other id is shown like a type 2 user message.
				if (message.getRecUserID() == 0) {		// 群发通知
					holder.avatar.setImageResource(R.drawable.ic_announcement);
					holder.name.setText("群发通知");
					holder.description.setVisibility(View.VISIBLE);
					holder.description.setText(message.getAuth().contains("|") ? message.getAuth().substring(0, message.getAuth().indexOf("|")) + "(" + message.getAuth().substring(message.getAuth().indexOf("|") + 1, message.getAuth().length()) + ")" : message.getAuth());
				} else {
					holder.name.setText(message.getRecUserName());
					holder.description.setVisibility(View.GONE);
					ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + message.getRecUserID() + "/100/", holder.avatar, ImageUtils.defaultavatarOption);
				}
				break;
		}
		holder.content.setText(message.getMessageContent());
		return mView;
	}

	/**
	 * Caches the five child views of one inflated row so that recycled rows skip the lookups.
	 */
	static class ViewHolder{
		ImageView avatar;
		TextView name;
		TextView description;
		TextView content;
		RelativeLayout front;
	}

}
