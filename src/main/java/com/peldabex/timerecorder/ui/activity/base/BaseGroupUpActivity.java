/*
 * Backs posting screens that pick which groups to share with. onCreate copies every group in
 * ConstantVar.ALLGROUPS into groupsByType and groupList. A tap on shareLayout sends groupList to
 * ShareeRangeGroupUpActivity, and onActivityResult rebuilds both structures from the returned
 * list, then derives groupRanges and the share label from the chosen groups. Subclasses hook in
 * through initView, intoCamera and changeSendButtonState, and the send menu item stays disabled
 * until changeSendButtonState(true) runs after the menu exists.
 */
package com.peldabex.timerecorder.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseGroups;
import com.peldabex.timerecorder.po.ResponseGroups.Group;
import com.peldabex.timerecorder.ui.activity.ShareeRangeGroupUpActivity;
import com.peldabex.timerecorder.util.ConstantVar;

import java.io.File;
import java.util.ArrayList;

/**
 * Base for posting screens that share to groups. The selection is held twice: in
 * groupsByType, keyed by group type and then group ID, and in groupList, the nested list
 * passed to and returned from ShareeRangeGroupUpActivity.
 */
public class BaseGroupUpActivity extends BaseActivity implements View.OnClickListener {
	protected SparseArray<SparseArray<Group>> groupsByType=new SparseArray<SparseArray<Group>>();
	private ArrayList<ArrayList<Group>> groupList=new ArrayList<ArrayList<Group>>();
	/**
	 * One entry per chosen group, rebuilt on each accepted result; it stays empty until the first
	 * result with code 1 arrives.
	 */
	protected ArrayList<GroupRange> groupRanges=new ArrayList<BaseGroupUpActivity.GroupRange>();
	protected MenuItem sendButton;
	protected Menu mMenu;
	protected Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes sure the /haizi520/ folder exists on external storage before subclass setup and
		// intoCamera run.
		makeMediaFolder();
		// initView runs before the toolbar and shareLayout lookups, so a layout a subclass sets
		// there is in place when they run.
		initView();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		// Copy all groups so the selection state can be changed independently
		for (int i=0;i<ConstantVar.ALLGROUPS.size();i++) {
            SparseArray<Group> temp = new SparseArray<Group>();
            groupList.add(new ArrayList<Group>());
            for (int j = 0; j < ConstantVar.ALLGROUPS.valueAt(i).size(); j++) {
                // The map key, the map value and the list entry each come from their own clone()
                // call rather than sharing one object, and the outer list index i follows the
                // ascending key order of ALLGROUPS.
                temp.put(((Group) ConstantVar.ALLGROUPS.valueAt(i).valueAt(j).clone()).getID(), (Group) ConstantVar.ALLGROUPS.valueAt(i).valueAt(j).clone());
                groupList.get(i).add((Group) ConstantVar.ALLGROUPS.valueAt(i).valueAt(j).clone());
            }
            groupsByType.put(ConstantVar.ALLGROUPS.keyAt(i),temp);
        }
		findViewById(R.id.shareLayout).setOnClickListener(this);

		// intoCamera is the last step, after the views, toolbar and group copies are ready; the
		// base version does nothing.
		intoCamera();
	}



	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled, whatever the request code; any other code leaves the
		// selection as it was.
		if (resultCode==1) {
			groupsByType.clear();
			groupList=(ArrayList<ArrayList<Group>>) data.getExtras().getSerializable("res");
			for (ArrayList<Group> glist : groupList) {
				SparseArray<Group> temp = new SparseArray<ResponseGroups.Group>();
				for (Group g : glist) {
					temp.put(g.getID(), g);
				}
				// Each returned inner list must hold at least one group, since its first element
				// supplies the type key; from here the map shares the same Group objects as
				// groupList instead of clones.
				groupsByType.put(glist.get(0).getGroupType(), temp);
			}
			StringBuffer viewText = new StringBuffer("");
			groupRanges.clear();
			// SparseArray iterates keys in ascending order, so names and ranges come out ordered
			// by type, then by group ID.
			for (int i=0;i<groupsByType.size();i++) {
				for (int j=0;j<groupsByType.valueAt(i).size();j++) {
					if (groupsByType.valueAt(i).valueAt(j).isChosen()) {
						viewText.append(groupsByType.valueAt(i).valueAt(j).getName()+"、");
						GroupRange groupRange=new GroupRange();
						groupRange.setGroupType(groupsByType.valueAt(i).valueAt(j).getGroupType());
						groupRange.setUserGroupID(groupsByType.valueAt(i).valueAt(j).getID());
						groupRange.setUserLabel(groupsByType.valueAt(i).valueAt(j).getUserLabel());
						groupRanges.add(groupRange);
					}
				}
			}
			if (viewText.length()>0) {
				// Drops the trailing separator: chosen groups A and B build "A、B、", shown as
				// "A、B"; with none chosen the default share string is shown instead.
				viewText.deleteCharAt(viewText.length()-1);
				((TextView) findViewById(R.id.share)).setText(viewText.toString());
			}else {
				((TextView) findViewById(R.id.share)).setText(getResources().getString(R.string.share));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.up, menu);
		mMenu = menu;
		MenuItemCompat.setShowAsAction(mMenu.findItem(R.id.action_send), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		sendButton=mMenu.findItem(R.id.action_send);
		// The send item starts disabled; subclasses enable it through changeSendButtonState.
		sendButton.setEnabled(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void initView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareLayout:
			Intent intent = new Intent();
			intent.setClass(BaseGroupUpActivity.this, ShareeRangeGroupUpActivity.class);
			Bundle mBundle =new Bundle();
			mBundle.putSerializable("res", groupList);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	protected void changeSendButtonState(boolean state) {
		// The menu may not be created yet, in which case the call has no effect.
		if (sendButton!=null) {
			if (state) {
				sendButton.setEnabled(true);
				sendButton.setIcon(R.drawable.ic_dm_send_default);
			}else {
				sendButton.setEnabled(false);
				sendButton.setIcon(R.drawable.ic_dm_send_disabled);
			}
		}
	}

	@Override
	public void setTitle() {}

	protected void intoCamera() {}

	protected void makeMediaFolder() {
		File mediaFolder = new File(Environment.getExternalStorageDirectory(),"/haizi520/");
		if (!mediaFolder.exists()) {
			mediaFolder.mkdirs();
		}
	}

	public class GroupRange {
		int UserGroupID;
		int GroupType;
		String UserLabel;

		public int getGroupType() {
			return GroupType;
		}

		public void setGroupType(int groupType) {
			GroupType = groupType;
		}

		public int getUserGroupID() {
			return UserGroupID;
		}

		public void setUserGroupID(int userGroupID) {
			UserGroupID = userGroupID;
		}

		public String getUserLabel() {
			return UserLabel;
		}

		public void setUserLabel(String userLabel) {
			UserLabel = userLabel;
		}
	}
}
