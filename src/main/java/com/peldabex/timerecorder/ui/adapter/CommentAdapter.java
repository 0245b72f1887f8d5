/*
 * Shows comments as rows of avatar, commenter name, time, text and like count. Rows come either
 * from a list passed to the constructor or from refreshData, which swaps in a new list and
 * redraws. With the context-only constructor, getCount stays 0 until then. getView binds each
 * Comment into a row whose views are cached in a ViewHolder tag.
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
import com.peldabex.timerecorder.po.ResponseGroupTopics.Comment;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;

/**
 * 评论列表：头像、评论人、时间、内容和点赞数。
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount is 0 until a list is given.
	 */
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	private Context mContext;
	/**
	 * Created once from the context in either constructor and used for every new row.
	 */
	private LayoutInflater mInflater;

	public CommentAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the given list itself, so rows added to or removed from it show after
	 * notifyDataSetChanged. It must not be null.
	 */
	public CommentAdapter(Context context, ArrayList<Comment> commentList) {
		this.mContext = context;
		this.commentList = commentList;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * A null list is ignored and the current rows stay.
	 */
	public void refreshData(ArrayList<Comment> commentList) {
		if (commentList != null) {
			// The new list replaces the old one by reference, and the old list is no longer read.
			this.commentList = commentList;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are the comment IDs.
		return commentList.get(position).getCommentID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = commentList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// A row is inflated only when none is recycled. Its five views are then looked up once
			// and kept in the tag.
			convertView = mInflater.inflate(R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.like = (TextView) convertView.findViewById(R.id.like);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar address is keyed by the commenter's user ID.
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.kidtime.example/userhead/" + comment.getUserID() + "/100/",
				holder.avatar, ImageUtils.defaultavatarOption);
		holder.name.setText(comment.getUserName());
		holder.time.setText(comment.getCreateDateValue());
		holder.content.setText(comment.getContent());
		// 没人点赞时不显示
		if (comment.getLikeCount() > 0) {
			// Visibility is set in both branches, since a recycled row may have shown a count
			// earlier. For example, 4 likes shows as 赞 4.
			holder.like.setVisibility(View.VISIBLE);
			holder.like.setText("赞 " + comment.getLikeCount());
		} else {
			holder.like.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
		TextView like;
	}
}
