/*
 * Shows the articles of one content section as rows of cover, title, summary, publisher and
 * publish time. The list starts empty and is replaced as a whole through refreshData, which also
 * triggers the redraw. getView then binds each CMS record into a row whose views are cached in a
 * ViewHolder tag.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseCMS.CMS;
import com.peldabex.timerecorder.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个栏目的文章列表：封面、标题、摘要、发布人和时间。
 */
public class CMSAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount is 0 until refreshData supplies a list.
	 */
	private List<CMS> data = new ArrayList<CMS>();
	private Context mContext;
	/**
	 * Created once from the context and reused for every row that is inflated.
	 */
	private LayoutInflater mInflater;

	public CMSAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * A null list is ignored and the current rows stay.
	 */
	public void refreshData(List<CMS> data) {
		if (data != null) {
			// The caller's list is kept, not copied, so later edits to it show up only after
			// another notifyDataSetChanged.
			this.data = data;
			this.notifyDataSetChanged();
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
		// Row IDs are the article content IDs.
		return data.get(position).getContID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CMS cms = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cms, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			holder.auth = (TextView) convertView.findViewById(R.id.auth);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 没有封面的文章不留图片位置
		if (TextUtils.isEmpty(cms.getCoverImage())) {
			holder.cover.setVisibility(View.GONE);
		} else {
			// Visibility is reset to VISIBLE because a recycled row may have been hidden by an
			// earlier article that had no cover.
			holder.cover.setVisibility(View.VISIBLE);
			// The cover value is inserted into the thumbnail address, and the image is loaded with
			// the default display option.
			ImageUtils.getImageLoader(AppData.getContext()).displayImage(
					"https://photo.app.example/thumbnail/" + cms.getCoverImage() + "/300", holder.cover,
					ImageUtils.defaultOption);
		}
		holder.title.setText(cms.getTitle());
		holder.summary.setText(cms.getSumm());
		holder.auth.setText(cms.getPubUserName());
		// The publish time is shown as the ready-made text from getPubTimeSpan, with no formatting
		// here.
		holder.time.setText(cms.getPubTimeSpan());
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView title;
		TextView summary;
		TextView auth;
		TextView time;
	}
}
