/*
 * Backs a searchable flat list of share targets. The full SparseArray given to the constructor is
 * never shown directly; only the matches held in filterBodySparseArray are. That array starts
 * empty, so nothing is listed until getFilter().filter(...) has run. ShareBodyFilter scans every
 * body on Filter's worker thread for names containing the query and keys the matches by ID.
 * publishResults then copies them into the displayed array on the UI thread and notifies the list.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.util.ImageUtils;

public class ShareSearchAdapter extends BaseAdapter implements Filterable {
	static class ViewHolder {
		TextView name;
		TextView description;
		ImageView avatar;
	}

	/**
	 * Displayed matches keyed by ID. A SparseArray keeps its keys in ascending order, so positions
	 * follow ID: matches with IDs 7 and 3 show 3 at position 0.
	 */
	private SparseArray<ShareBody> filterBodySparseArray = new SparseArray<ShareBody>();
	private ShareBodyFilter filter;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Read by the filter only; searching never changes it.
	 */
	private final SparseArray<ShareBody> shareBodySparseArray;

	public ShareSearchAdapter(Context context, SparseArray<ShareBody> shareBodyList) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(context);
		shareBodySparseArray = shareBodyList != null ? shareBodyList : new SparseArray<ShareBody>();
	}

	@Override
	public int getCount() {
		return filterBodySparseArray.size();
	}

	@Override
	public ShareBody getItem(int position) {
		return filterBodySparseArray.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the body's ID, the same key it has in filterBodySparseArray, rather than the
		// position.
		return filterBodySparseArray.valueAt(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareBody shareBody = getItem(position);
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
		ImageUtils.getImageLoader(AppData.getContext()).displayImage(
				"https://photo.example/userhead/" + shareBody.getID() + "/100/",
				holder.avatar, ImageUtils.defaultavatarOption);
		return convertView;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.Filterable#getFilter()
	 */
	@Override
	public Filter getFilter() {
		// Created lazily and then reused, so every query goes through one Filter instance, whose
		// filter() drops earlier requests that have not run yet.
		if (filter == null)
			filter = new ShareBodyFilter();
		return filter;
	}

	private class ShareBodyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			SparseArray<ShareBody> filterList = new SparseArray<ShareBody>();
			// Matching is a case-sensitive substring test on getRealName(): "li" matches "Oliver"
			// but not "Liam". When the prefix is null, results keep null values and a count of 0.
			if (prefix != null) { // 匹配全部用户
				for (int i = 0; i < shareBodySparseArray.size(); i++)
					if (shareBodySparseArray.valueAt(i).getRealName().contains(prefix.toString()))
						filterList.put(shareBodySparseArray.valueAt(i).getID(), shareBodySparseArray.valueAt(i));
				results.values = filterList;
				results.count = filterList.size();
				return results;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence arg0, FilterResults filter) {
			// values is null after a null prefix, which leads into the empty branch below.
			SparseArray<ShareBody> filterList = (SparseArray<ShareBody>) filter.values;
			if (filterBodySparseArray == null)
				filterBodySparseArray = new SparseArray<ShareBody>();
			// Cleared before refilling so a narrower query drops the previous query's matches.
			if (filterBodySparseArray.size() > 0)
				filterBodySparseArray.clear();
			if (filterList != null && filterList.size() > 0)
				for (int i = 0; i < filterList.size(); i++) {
					filterBodySparseArray.put(filterList.valueAt(i).getID(), filterList.valueAt(i));
				}
			else {
				// nothing matches: the list is told it is empty now
				notifyDataSetInvalidated();
				return;
			}
			// Reached only when at least one match was copied in.
			notifyDataSetChanged();
		}

	}

}
