/*
 * Shows group posts in the timeline journal layout, each row carrying the publisher's avatar
 * loaded from a URL built from the publisher ID, the message text, the publisher's name, the
 * publish time span and the number of replies. Data comes from either constructor or from
 * refreshData, which ignores null so the current list stays shown. A holder caches the row views
 * on the recycled view's tag.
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
import com.peldabex.timerecorder.po.ResponseGroup;
import com.peldabex.timerecorder.po.ResponseGroup.Group;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

	/**
	 * Starts empty, so an adapter built with the context-only constructor reports zero rows until
	 * refreshData supplies a list.
	 */
	private List<Group> data = new ArrayList<ResponseGroup.Group>();
	private Context mContext;
	private LayoutInflater mInflater;
	public static final String EXTRA_TIMELINE = "timeline";
	private boolean hasDelete;

	private String deleteUrl;
	private String userid;

	public GroupAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the given list reference; a null argument here would make getCount fail, unlike
	 * refreshData which skips null.
	 */
	public GroupAdapter(Context mContext, List<Group> groups) {
		this.mContext = mContext;
		data = groups;
		mInflater = LayoutInflater.from(mContext);
	}

	public void refreshData(List<Group> groups) {
		// A null list leaves the current data and skips the rebind entirely.
		if (groups != null) {
			data = groups;
			notifyDataSetChanged();
		}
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
		// Row ids come from the group entry's ID, so they follow the post rather than its
		// position.
		return data.get(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Group group = data.get(position);
		ViewHolderJournals viewHolder = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_timeline_journal,
					null);
			viewHolder = new ViewHolderJournals();

			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.reciver = (TextView) convertView
					.findViewById(R.id.reciver);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.comment = (TextView) convertView
					.findViewById(R.id.comment);
			viewHolder.auth = (TextView) convertView.findViewById(R.id.auth);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolderJournals) convertView.getTag();
		}

		// Loads the publisher's avatar, with a size segment of 100, into the cached view, using
		// the default avatar options as placeholder.
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.avatars.example/userhead/"
						+ group.getPublisherID() + "/100/",
				viewHolder.avatar,
				ImageUtils.defaultavatarOption);
		viewHolder.content.setText(group.getMsgContent());
		viewHolder.auth.setText(group.getPublisherName());
		viewHolder.time.setText(group.getPublishTimeSpan());
		// Shows the reply count as text, so three replies display as "3"; getReplyList must not
		// return null or this line throws.
		viewHolder.comment.setText(group.getReplyList().size() + "");
		return convertView;
	}

	/**
	 * Adds the timeline journal layout's views to the holder type from TimeLineAdapter.
	 */
	static class ViewHolderJournals extends TimeLineAdapter.ViewHolder {
		TextView content;
		TextView reciver;
		TextView comment;
		TextView time;
		TextView auth;
		ImageView avatar;
	}
}
