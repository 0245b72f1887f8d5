/*
 * Lists the items of one category with a 0-5 star RatingBar each. A change made by the user writes
 * straight into chosenMap, which is shared with the caller. resetData swaps the items, the map and
 * the category name without creating a new adapter. With isReadOnly, the bars only show the levels
 * already in the map.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.AssessItem;
import com.peldabex.timerecorder.po.ResponseAssessItemTree.AssessItemTree;

import java.util.ArrayList;
import java.util.Map;

/**
 * 一个评价大类下的评价项，每项打 0~5 星。打了星的项以 SchoolAssessItemID 为键记进 chosenMap
 * （AssessItem{AssessItemID, StarLevel, parentItemName}），打回 0 星就移除。
 */
public class AssessStarAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AssessItemTree> itemList;
	/**
	 * Held by reference, so entries added or removed here are visible to whoever passed the map
	 * in.
	 */
	private Map<Integer, AssessItem> chosenMap;
	/**
	 * Set by resetData; until then each item's own ParentAssessItemName is used.
	 */
	private String parentItemName;
	/**
	 * true: the stars only show the chosen levels and cannot be changed.
	 */
	private boolean isReadOnly;

	public AssessStarAdapter(Context context, ArrayList<AssessItemTree> itemList, Map<Integer, AssessItem> chosenMap,
			boolean isReadOnly) {
		this.mContext = context;
		this.itemList = itemList;
		this.chosenMap = chosenMap;
		this.isReadOnly = isReadOnly;
	}

	/**
	 * Shows another category: its items, the map that keeps its choices, and its name, which goes
	 * into parentItemName of every item chosen from now on.
	 */
	public void resetData(ArrayList<AssessItemTree> itemList, Map<Integer, AssessItem> chosenMap, String parentItemName) {
		// Each category has its own map, and swapping the map here keeps choices from different
		// categories apart.
		this.itemList = itemList;
		this.chosenMap = chosenMap;
		this.parentItemName = parentItemName;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return itemList.get(position).getSchoolAssessItemID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AssessItemTree item = itemList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assess_star, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(item.getAssessItemName());
		// An indicator RatingBar ignores touches, which is what makes the read-only mode hold.
		holder.rating.setIsIndicator(isReadOnly);
		// 先去掉监听再恢复星级，避免回收的行把旧值写进 map
		holder.rating.setOnRatingBarChangeListener(null);
		AssessItem chosen = chosenMap.get(item.getSchoolAssessItemID());
		// An item missing from the map shows 0 stars; for example, an entry with StarLevel 4
		// restores 4 stars on a recycled row.
		holder.rating.setRating(chosen == null ? 0 : chosen.getStarLevel());
		holder.rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The cast drops any fraction of the rating, so for example 3.5 is stored as 3.
				int level = (int) rating;
				// Clearing back to 0 removes the entry, so the map holds only rated items, and a
				// new non-zero rating replaces the old entry under the same key.
				if (level == 0) {
					chosenMap.remove(item.getSchoolAssessItemID());
				} else {
					AssessItem assessItem = new AssessItem();
					assessItem.setAssessItemID(item.getSchoolAssessItemID());
					assessItem.setStarLevel(level);
					// The category name from resetData wins; before any resetData call, the item's
					// own parent name is used.
					assessItem.setParentItemName(parentItemName != null ? parentItemName : item.getParentAssessItemName());
					chosenMap.put(item.getSchoolAssessItemID(), assessItem);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		RatingBar rating;
	}
}
