/*
 * Shows a plain list of share targets chosen by the caller and does no filtering of its own;
 * search results are pushed in through refresh(). Row order and item IDs follow list positions.
 * Each row shows the real name, a fixed description text and an avatar loaded from a URL built
 * from the body's ID.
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
import com.peldabex.timerecorder.po.ResponseShareBody;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareSearchAdapter2 extends BaseAdapter {
	static class ViewHolder {
		TextView name;
		TextView description;
		ImageView avatar;
	}

	/**
	 * Holds the caller's list itself rather than a copy, both from the constructor and from
	 * refresh().
	 */
	private List<ShareBody> shareBodyList;
	private Context mContext;
	private LayoutInflater inflater;

	public ShareSearchAdapter2(Context context, List<ShareBody> shareBodyList) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.shareBodyList = shareBodyList;
		// A null list becomes an empty one so getCount() returns 0 instead of throwing.
		if (shareBodyList == null)
			this.shareBodyList = new ArrayList<ResponseShareBody.ShareBody>();
	}

	/**
	 * 这样做 无配对词 搜索时 列表不会有任何信息
	 * 
	 * @param context
	 */
	public ShareSearchAdapter2(Context context) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(context);
		shareBodyList = new ArrayList<ResponseShareBody.ShareBody>();
	}

	/**
	 * Replaces the whole data set rather than merging into it, then asks the list to redraw.
	 */
	public void refresh(List<ShareBody> refreshList) {
		shareBodyList = refreshList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shareBodyList.size();
	}

	@Override
	public ShareBody getItem(int position) {
		return shareBodyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so a body's ID changes whenever refresh() supplies a
		// list in a different order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareBody shareBody = shareBodyList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_share_search, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.name.setText(shareBody.getRealName());
		holder.description.setText("某某班");
		// Every row loads the avatar by ID, with no class-ID check like the one in
		// ShareRangeAdapter.
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.example/userhead/" + shareBody.getID() + "/100/",
				holder.avatar, ImageUtils.defaultavatarOption);
		return convertView;
	}
}
