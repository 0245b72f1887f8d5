/*
 * Backs an expandable family list with three fixed groups: position 0 reads the children list, 1
 * the lineal member list and 2 the other member list. Each child method switches on the group
 * position to pick one of these lists from the FamilyMemberInfo given at construction, which is
 * never replaced. getGroupCount calls size on all three lists, so none of them may be null. Child
 * rows are inflated fresh on every call. Group headers are plain TextViews built by
 * getGenericView.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseFamilyMember.FamilyMemberInfo;
import com.peldabex.timerecorder.po.ResponseFamilyMember.FamilyMemberInfo.FamilyMember;
import com.peldabex.timerecorder.po.ResponseFamilyMember.FamilyMemberInfo.FamilyMemberChild;
import com.peldabex.timerecorder.po.ResponseFamilyMember.FamilyMemberInfo.FamilyMemberLineal;
import com.peldabex.timerecorder.po.ResponseFamilyMember.FamilyMemberInfo.FamilyMemberOther;
import com.peldabex.timerecorder.util.ImageUtils;

public class MyFamilyAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private FamilyMemberInfo familyInfo;
	
	/**
	 * Header labels meaning children, family and relatives; their index is the group position used
	 * by every switch below.
	 */
	private String[] groups = {"孩子", "家人", "亲人"};
	
	public MyFamilyAdapter(Context context, FamilyMemberInfo familyInfo) {
		this.mContext = context;
		this.familyInfo = familyInfo;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public FamilyMember getChild(int groupPosition, int childPosition) {
		// Stays null for a group position outside 0 to 2.
		FamilyMember familyMember = null;
		switch (groupPosition) {
			case 0:
				familyMember = this.familyInfo.getChildrenList().get(childPosition);
				break;
			case 1:
				familyMember = this.familyInfo.getLinealMemberList().get(childPosition);
				break;
			case 2:
				familyMember = this.familyInfo.getOtherMemberList().get(childPosition);
				break;
		}
		return familyMember;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the member's user id, which matches the stable-id promise of
		// hasStableIds. For example, the second lineal member with user id 57 gets id 57; a group
		// outside 0 to 2 gets 0.
		long childId = 0;
		switch (groupPosition) {
			case 0:
				childId = this.familyInfo.getChildrenList().get(childPosition).getUserID();
				break;
			case 1:
				childId = this.familyInfo.getLinealMemberList().get(childPosition).getUserID();
				break;
			case 2:
				childId = this.familyInfo.getOtherMemberList().get(childPosition).getUserID();
				break;
		}
		return childId;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View mView, ViewGroup parent) {
		// The passed-in view is ignored and a new row is inflated each time. As a result the prive
		// marker, which is only ever made visible here, cannot carry over from another member's
		// row.
		mView = mInflater.inflate(R.layout.item_my_family, null);
		switch (groupPosition) {
			case 0:
				FamilyMemberChild familyMemberChild = this.familyInfo.getChildrenList().get(childPosition);
				// Child rows of group 0 set only the avatar and name; the relationship text keeps
				// its layout default.
				ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + familyMemberChild.getUserID() + "/100/", (ImageView) mView.findViewById(R.id.avatar), ImageUtils.defaultavatarOption);
				((TextView) mView.findViewById(R.id.name)).setText(familyMemberChild.getRealName());
				break;
			case 1:
				FamilyMemberLineal familyMemberLineal = this.familyInfo.getLinealMemberList().get(childPosition);
				ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + familyMemberLineal.getUserID() + "/100/", (ImageView) mView.findViewById(R.id.avatar), ImageUtils.defaultavatarOption);
				((TextView) mView.findViewById(R.id.name)).setText(familyMemberLineal.getRealName());
				((TextView) mView.findViewById(R.id.relationship)).setText(familyMemberLineal.getKinship());
				// Only a privilege id of 1 reveals the prive view; other values leave it as the
				// layout defines it.
				if(familyMemberLineal.getFamilyPrivID() == 1) {
					mView.findViewById(R.id.prive).setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				FamilyMemberOther familyMemberOther = this.familyInfo.getOtherMemberList().get(childPosition);
				ImageUtils.getImageLoader(AppData.getContext()).displayImage("https://photo.app.example/userhead/" + familyMemberOther.getUserID() + "/100/", (ImageView) mView.findViewById(R.id.avatar), ImageUtils.defaultavatarOption);
				((TextView) mView.findViewById(R.id.name)).setText(familyMemberOther.getRealName());
				((TextView) mView.findViewById(R.id.relationship)).setText(familyMemberOther.getKinship());
				break;
		}
		return mView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group position outside 0 to 2 reports no children.
		int childrenCount = 0;
		switch (groupPosition) {
			case 0:
				childrenCount = this.familyInfo.getChildrenList().size();
				break;
			case 1:
				childrenCount = this.familyInfo.getLinealMemberList().size();
				break;
			case 2:
				childrenCount = this.familyInfo.getOtherMemberList().size();
				break;
		}
		return childrenCount;
	}
	
	@Override
	public String getGroup(int groupPosition) {
		// A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		// Counts up to the last non-empty list, 0 to 3, so the groups keep their fixed positions;
		// an empty list before it shows only its header.
		int groupCount = 0;
		if(this.familyInfo.getChildrenList().size() > 0) groupCount = 1;
		if(this.familyInfo.getLinealMemberList().size() > 0) groupCount = 2;
		if(this.familyInfo.getOtherMemberList().size() > 0) groupCount = 3;
		return groupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View mView, ViewGroup parent) {
		// A new header view is built on every call; the passed-in view is not reused.
		TextView textView = getGenericView();
		textView.setClickable(true);
		// All three cases set the same text, the group's label from groups; any other position
		// leaves the header blank.
		switch (groupPosition) {
			case 0:
				textView.setText(getGroup(groupPosition));
				break;
			case 1:
				textView.setText(getGroup(groupPosition));
				break;
			case 2:
				textView.setText(getGroup(groupPosition));
				break;
		}
		return textView;
	}

	@Override
	public boolean hasStableIds() {
		// Returns true because group ids are positions and child ids are user ids, and both stay
		// the same across redraws.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds a header that is 64 px tall and full width, with 36 px start padding, left and
	 * vertically centred text, a white background and half-black text. AbsListView.LayoutParams
	 * takes raw pixels here, not dp.
	 */
	public TextView getGenericView() {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 64);
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPaddingRelative(36, 0, 0, 0);
		textView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		textView.setTextColor(mContext.getResources().getColor(R.color.black_50_percent));
		return textView;
	}

}
