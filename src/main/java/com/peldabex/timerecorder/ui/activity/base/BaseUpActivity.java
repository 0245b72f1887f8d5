/*
 * Backs posting screens that pick individual receivers. shareBodysSparseArray, keyed by ID, holds
 * each candidate with its chosen flag and is passed to ShareRangeActivity on a shareLayout tap.
 * onActivityResult replaces it with the returned array and rebuilds receivers from the chosen
 * entries. When ConstantVar.CURRENTROLE is 2, onCreate first preselects all of the user's children
 * and labels the share field as all children, and the send menu item stays disabled until a
 * subclass calls changeSendButtonState(true).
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
import com.peldabex.timerecorder.po.Receiver;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.po.UserInfo.Child;
import com.peldabex.timerecorder.ui.activity.ShareRangeActivity;
import com.peldabex.timerecorder.util.ConstantVar;

import java.io.File;
import java.util.ArrayList;

public class BaseUpActivity extends BaseActivity implements View.OnClickListener {
	protected SparseArray<ShareBody> shareBodysSparseArray=new SparseArray<ShareBody>();
	protected ArrayList<Receiver> receivers=new ArrayList<Receiver>();
	protected MenuItem sendButton;
	protected Menu mMenu;
	protected Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		makeMediaFolder();
		// Runs before initView so a subclass already finds the preselected children in receivers
		// and shareBodysSparseArray.
		if (ConstantVar.CURRENTROLE==2) {
			initReceivers();
		}
		initView();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		findViewById(R.id.shareLayout).setOnClickListener(this);
		if (ConstantVar.CURRENTROLE==2) {
			((TextView) findViewById(R.id.share)).setText("所有孩子");
		}

		intoCamera();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==1) {
			// The returned array replaces the current one outright, so the next tap on shareLayout
			// starts from the choices just made.
			shareBodysSparseArray=data.getExtras().getSparseParcelableArray("res");
			StringBuffer viewText = new StringBuffer("");
			int chosennum=0;
			receivers.clear();
			for (int i=0;i<shareBodysSparseArray.size();i++) {
				if (shareBodysSparseArray.valueAt(i).isIsChosen()) {
					chosennum++;
					viewText.append(shareBodysSparseArray.valueAt(i).getRealName()+"、");
					Receiver receiver = new Receiver();
					receiver.setName(shareBodysSparseArray.valueAt(i).getRealName());
					receiver.setId(shareBodysSparseArray.valueAt(i).getID());
					receiver.setTermID(ConstantVar.USERINFO.getTermID());
					receiver.setSchoolID(ConstantVar.USERINFO.getSchoolID());
					// Receiver type comes from which ID is set: a non-zero UserID gives 2;
					// otherwise ClassID 0 gives 4 and any other ClassID gives 6, so an entry with
					// UserID 0 and ClassID 12 becomes type 6.
					if (shareBodysSparseArray.valueAt(i).getUserID()!=0) {
						receiver.setType(2);
					}else {
						if (shareBodysSparseArray.valueAt(i).getClassID()==0) {
							receiver.setType(4);
						}else {
							receiver.setType(6);
						}
					}
					receivers.add(receiver);
				}
			}
			if (viewText.length()>0) {
				// For role 2 with every entry chosen, for example 3 of 3 children, the
				// all-children label replaces the list of names.
				if (ConstantVar.CURRENTROLE==2&&shareBodysSparseArray.size()==chosennum) {
					((TextView) findViewById(R.id.share)).setText("所有孩子");
				}else {
					// Removes the trailing "、" separator left by the loop.
					viewText.deleteCharAt(viewText.length()-1);
					((TextView) findViewById(R.id.share)).setText(viewText.toString());
				}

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
			intent.setClass(BaseUpActivity.this, ShareRangeActivity.class);
			Bundle mBundle =new Bundle();
			mBundle.putSparseParcelableArray("res", shareBodysSparseArray);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	// Preselects all of the user's children as receivers
	protected void initReceivers() {
		// With no children list, receivers and the array stay as initialised, so nothing is
		// preselected.
		if (ConstantVar.USERINFO.getChildren()!=null) {
			receivers=new ArrayList<Receiver>();
			for (Child child : ConstantVar.USERINFO.getChildren()) {
				ShareBody shareBody = new ShareBody();
				shareBody.setID(child.getChildrenID());
				shareBody.setIsChosen(true);
				shareBody.setRealName(child.getChildrenName());
				shareBody.setClassID(child.getClassID());
				shareBody.setTermID(child.getTermID());
				// A repeated child ID overwrites the earlier array entry, while receivers still
				// gains one Receiver per child.
				shareBodysSparseArray.put(child.getChildrenID(), shareBody);
				Receiver receiver = new Receiver();
				receiver.setName(child.getChildrenName());
				receiver.setId(child.getChildrenID());
				// Preselected receivers are always type 6 and, unlike those built in
				// onActivityResult, get no term or school ID.
				receiver.setType(6);
				receivers.add(receiver);
			}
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
}
