/*
 * Feeds an expandable list of share targets from the SparseArray handed to the constructor. The
 * constructor copies its values once into assort's hash list, whose keys become the groups and
 * whose value lists become each group's children. Groups are ordered by key with cnSort and each
 * group's members with shareSort before any view is drawn. Entries put into the SparseArray
 * afterwards are not picked up by the adapter itself. Each child row shows a ShareBody's
 * isIsChosen flag in a checkbox, and toggling it by the box or by tapping the row reports the body
 * to the share-range activity that is the context.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.support.v7.internal.widget.TintCheckBox;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseShareBody;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.ui.activity.ShareRangeActivity;
import com.peldabex.timerecorder.ui.activity.ShareRangeDepartmentActivity;
import com.peldabex.timerecorder.ui.activity.ShareRangeTeacherActivity;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.pinyinutil.AssortPinyinList;
import com.peldabex.timerecorder.util.pinyinutil.LanguageComparator_CN;
import com.peldabex.timerecorder.util.pinyinutil.LanguageComparator_Share;

import java.util.Collections;

public class ShareRangeAdapter extends BaseExpandableListAdapter {

	/**
	 * Kept in the child row's tag so a recycled row reuses its looked-up subviews instead of
	 * calling findViewById again.
	 */
	static class ViewHolder {
		TextView name;
		TextView description;
		ImageView avatar;
		TintCheckBox ischosen;
	}

	private SparseArray<ShareBody> shareBodyList;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Single source for every group and child accessor below; getAssort hands out this same
	 * instance.
	 */
	private AssortPinyinList assort = new AssortPinyinList();
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();
	private LanguageComparator_Share shareSort = new LanguageComparator_Share();

	public ShareRangeAdapter(Context context, SparseArray<ShareBody> shareBodyList) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.shareBodyList = shareBodyList;
		// A null map becomes an empty one so sort() can call size() safely; the list then has no
		// groups.
		if (shareBodyList == null)
			this.shareBodyList = new SparseArray<ResponseShareBody.ShareBody>();
		sort();
	}

	/**
	 * Runs once, from the constructor: it adds each value to the hash list, orders the keys with
	 * cnSort, then sorts each key's value list with shareSort, so positions used by the accessors
	 * are positions in this sorted order.
	 */
	private void sort() {
		for (int i = 0; i < shareBodyList.size(); i++) {
			assort.getHashList().add(shareBodyList.valueAt(i));
		}
		assort.getHashList().sortKeyComparator(cnSort);
		for (int i = 0, size = assort.getHashList().size(); i < size; i++) {
			Collections.sort(assort.getHashList().getValueListIndex(i), shareSort);
		}
	}

	@Override
	public ShareBody getChild(int groupPosition, int childPosition) {
		// Indexes into the sorted hash list, so group 0, child 0 is the first body of the first
		// key after sorting.
		return assort.getHashList().getValueIndex(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final ShareBody shareBody = getChild(groupPosition, childPosition);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_share_object, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.ischosen = (TintCheckBox) convertView.findViewById(R.id.ischosen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// detach the listener so restoring the state does not report a change
		holder.ischosen.setOnCheckedChangeListener(null);
		// Taken from the body rather than the recycled view, so a reused row never keeps the
		// previous body's check mark.
		holder.ischosen.setChecked(shareBody.isIsChosen());
		holder.name.setText(shareBody.getRealName());
		// A class ID of 0 gets the built-in avatar; any other value loads the head photo whose URL
		// is built from the body's ID.
		if (shareBody.getClassID() != 0) {
			ImageUtils.getImageLoader(AppData.getContext()).displayImage(
					"https://photo.example/userhead/" + shareBody.getID() + "/100/",
					holder.avatar, ImageUtils.defaultavatarOption);
		} else {
			// a reused row drops the avatar it showed before
			ImageUtils.getImageLoader(AppData.getContext()).cancelDisplayTask(holder.avatar);
			holder.avatar.setImageResource(R.drawable.ic_avatar);
		}
		// Attached only after setChecked, so restoring the state is not reported. The listener
		// captures this row's final shareBody, so a reused view reports the body it currently
		// shows.
		holder.ischosen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				// Only these three activity types are notified; in any other context the checkbox
				// flips but no one is told. Unchecking removes by ID, while checking passes the
				// whole body.
				if(context instanceof ShareRangeActivity){
					if (!isChecked) {
						((ShareRangeActivity) context).removeABodyText(shareBody.getID());
					} else {
						((ShareRangeActivity) context).addABodyText(shareBody);
					}
				}else if(context instanceof ShareRangeTeacherActivity){
					if (!isChecked) {
						((ShareRangeTeacherActivity) context).removeABodyText(shareBody.getID());
					} else {
						((ShareRangeTeacherActivity) context).addABodyText(shareBody);
					}
				}else if(context instanceof ShareRangeDepartmentActivity){
					if (!isChecked) {
						((ShareRangeDepartmentActivity) context).removeABodyText(shareBody.getID());
					} else {
						((ShareRangeDepartmentActivity) context).addABodyText(shareBody);
					}
				}
			}
		});
		// Tapping anywhere on the row flips the checkbox, which fires the listener above the same
		// way a tap on the box itself does.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.ischosen.setChecked(!holder.ischosen.isChecked());
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group's child count is the size of that key's value list in the sorted hash list.
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_share_group, null);
			convertView.setClickable(true);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ShareBody shareBody = assort.getHashList().getValueIndex(groupPosition, 0);
		name.setText(assort.getFirstChar(shareBody.getRealName()));
		// The header shows the key of the group at this position.
		name.setText(assort.getHashList().getKeyIndex(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Callers that change this shared grouping must call notifyDataSetChanged for the list to
	 * redraw it.
	 */
	public AssortPinyinList getAssort() {
		return assort;
	}

}
