/*
 * Lets the user build an assessment from starred items and post it, with a remark, to one or more
 * receivers. initView chooses the receiver for role 2 and wires the add button, which opens
 * AddAssessActivity for a result. onActivityResult turns the returned groups into a summary of
 * average star levels per group, and onOptionsItemSelected posts that data. The lists built in
 * onActivityResult are shared state: assessItemList is what gets sent, and assessListChosen,
 * assessItemTreeChosen and starList stay index-aligned, so a summary row position finds its group
 * in all three. The receivers list, postParams, executeRequest and changeSendButtonState are
 * inherited from BaseUpActivity.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.AssessItem;
import com.peldabex.timerecorder.po.AssessStar;
import com.peldabex.timerecorder.po.Receiver;
import com.peldabex.timerecorder.po.ResponseAssessItemTree;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.po.UserInfo;
import com.peldabex.timerecorder.ui.activity.base.BaseUpActivity;
import com.peldabex.timerecorder.ui.adapter.AssessAdapter;
import com.peldabex.timerecorder.ui.adapter.AssessRemarkIconAdapter;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.view.PopWindowAssess;
import com.peldabex.timerecorder.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpAssessActivity extends BaseUpActivity{

	private MyListView		   assessListView;
	private Spinner            remarkIco;
	private EditText		   remark;
	private ArrayList<AssessItem> assessItemList;
	private ArrayList<Map<Integer, AssessItem>> assessList;
	private ArrayList<Map<Integer, AssessItem>> assessListChosen;
	private ArrayList<ResponseAssessItemTree.AssessItemTree> assessItemTree;
	private ArrayList<ResponseAssessItemTree.AssessItemTree> assessItemTreeChosen;
	private ArrayList<AssessStar> starList;
	/**
	 * Position of the assessed child in ConstantVar.USERINFO children; it is also passed on to
	 * AddAssessActivity.
	 */
	private int                index;
	private UserInfo.Child					   child;
	private boolean      isFirstIn = true;
	private boolean      flag = false;
	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.compose_assess);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_up_assess);
		// For role 2 the share picker is hidden and the only receiver is the current child. With
		// several children, the index comes from the intent (default 0); with none the screen closes.
		if (ConstantVar.CURRENTROLE == 2){
			findViewById(R.id.shareLayout).setVisibility(View.GONE);
			if (ConstantVar.USERINFO.getChildren().size() > 1){
				// UpAssessChildrenListActivity puts the tapped list position under "index", so
				// this picks the same child from the same list.
				index = getIntent().getIntExtra("index", 0);
				child = ConstantVar.USERINFO.getChildren().get(index);
			} else if(ConstantVar.USERINFO.getChildren().size() == 1){
				index = 0;
				child = ConstantVar.USERINFO.getChildren().get(0);
			} else {
				finish();
				return;
			}
			// Role 2 replaces receivers with one entry built from the child, so the
			// empty-receivers check on send passes for this role. Term and school IDs are sent as
			// strings.
			receivers = new ArrayList<Receiver>();
			Receiver receiver = new Receiver();
			receiver.setName(child.getChildrenName());
			receiver.setId(child.getChildrenID());
			receiver.setTermID(child.getTermID()+"");
			receiver.setSchoolID(child.getSchoolID()+"");
			receivers.add(receiver);
		}
		assessListView = (MyListView)findViewById(R.id.assessList);
		remark = (EditText)findViewById(R.id.remark);
		// Starts with the first preset text as the hint. The spinner listener later swaps it to
		// match the chosen icon, and the hint is what gets sent when the remark is left empty.
		remark.setHint(ConstantVar.ASSESSSTRING[0]);
		assessListView.setCanClick(true);
		remarkIco = (Spinner)findViewById(R.id.remarkIco);
		findViewById(R.id.addAssess).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("index",index);
				intent.setClass(UpAssessActivity.this, AddAssessActivity.class);
				// Request code 0 is shared with the modify button, and onActivityResult ignores
				// requestCode, so both results are handled the same way.
				startActivityForResult(intent,0);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()){
			case R.id.action_send:
				if (receivers.size() == 0){
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					findViewById(R.id.shareLayout).startAnimation(shake);
					break;
				}
				// The button is disabled while the request is in flight. Both error paths enable
				// it again and keep the screen for another try; on success the screen closes.
				changeSendButtonState(false);
				String url = "";
				if (ConstantVar.CURRENTROLE == 2){
					url = "https://api.kids-app.example/assess/FamilyCreate";
				} else {
					url = "https://api.kids-app.example/assess/TeacherCreate";
				}
				Gson gson = new Gson();
				postParams = new HashMap<String, String>();
				// Serializes the flat list of chosen items built in onActivityResult, not the
				// per-group averages shown on screen.
				postParams.put("star", gson.toJson(assessItemList));
				// An empty remark falls back to the current hint, so the preset text for the
				// chosen icon is sent instead of a blank.
				postParams.put("Remark", remark.getText().toString().length() == 0 ? remark.getHint().toString() : remark.getText().toString());
				// RemarkLevel counts down from 3 as the spinner position rises: position 0 sends
				// 3, and position 2 sends 1.
				postParams.put("RemarkLevel", String.valueOf(3 - remarkIco.getSelectedItemPosition()));
				postParams.put("receivers", gson.toJson(receivers));
				executeRequest(new GsonRequest<ResponseJSON>(url
						, postParams
						, ResponseJSON.class
						, new ResponseListener<ResponseJSON>() {
					@Override
					public void handlerData(ResponseJSON requestData) {
						Toast.makeText(UpAssessActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
					@Override
					public void handlerError(ResponseJSON responseJSON) {
						changeSendButtonState(true);
						super.handlerError(responseJSON);
					}
				}, new ResponseErrorListener() {
					@Override
					public void handlerError(VolleyError volleyError) {
						changeSendButtonState(true);
						Toast.makeText(UpAssessActivity.this,"上传失败",Toast.LENGTH_SHORT).show();
					}
				}));
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Results other than RESULT_OK, such as backing out of the picker, leave the current selection
	// and summary untouched.
	if (resultCode == Activity.RESULT_OK){
		// The result holds one map per assessment group plus the matching item tree. Both lists
		// are read with the same index i, so they must have the same length and order.
		assessList = (ArrayList<Map<Integer, AssessItem>>) data.getExtras().getSerializable("starList");
		assessListChosen = new ArrayList<Map<Integer, AssessItem>>();
		assessItemTree = (ArrayList<ResponseAssessItemTree.AssessItemTree>) data.getExtras().getSerializable("assessItemTree");
		assessItemTreeChosen = new ArrayList<ResponseAssessItemTree.AssessItemTree>();
		starList = new ArrayList<AssessStar>();
		assessItemList = new ArrayList<AssessItem>();
		// Each result rebuilds every derived list from scratch, so a modify round replaces the
		// earlier selection instead of adding to it.
		for (int i = 0; i < assessList.size(); i++) {
			Map<Integer, AssessItem> map = assessList.get(i);
			// Groups with no chosen item are skipped, so the chosen lists hold only non-empty
			// groups, and summary row positions count only those groups.
			if (map.size() > 0){
				int totalLevel = 0;
				Iterator<Integer> iterator = map.keySet().iterator();
				while (iterator.hasNext()){
					AssessItem assessItem = map.get(iterator.next());
					totalLevel += assessItem.getStarLevel();
					assessItemList.add(assessItem);
				}
				assessListChosen.add(map);
				assessItemTreeChosen.add(assessItemTree.get(i));
				AssessStar assessStar = new AssessStar();
				// The average star level uses integer division and is truncated: levels 5 and 4
				// give 9 / 2 = 4. map.size() is above zero here, so there is no division by zero.
				assessStar.setLevel(totalLevel / map.size());
				assessStar.setTitle(assessItemTree.get(i).getAssessItemName());
				starList.add(assessStar);
			}
		}
		//重新加载评价
		if (starList.size() > 0){
			assessListView.setAdapter(new AssessAdapter(this, starList));
			findViewById(R.id.addAssessLayout).setVisibility(View.GONE);
			findViewById(R.id.assessListLayout).setVisibility(View.VISIBLE);
			// The spinner adapter and listeners are set on each non-empty result, and each call
			// replaces the previous one.
			remarkIco.setAdapter(new AssessRemarkIconAdapter(UpAssessActivity.this));
			remarkIco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					remark.setHint(ConstantVar.ASSESSSTRING[position]);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			assessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// A translucent full-screen dialog, dimmed to 0.5, serves both as the backdrop
					// and as the anchor view for the popup. Tapping outside it cancels it.
					final Dialog dialogBak = new Dialog(UpAssessActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
					final View emptyDialog = LayoutInflater.from(UpAssessActivity.this).inflate(R.layout.empty, null);
					WindowManager.LayoutParams lp = dialogBak.getWindow().getAttributes();
					lp.dimAmount=0.5f;
					dialogBak.getWindow().setAttributes(lp);
					dialogBak.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					dialogBak.setContentView(emptyDialog);
					dialogBak.setCanceledOnTouchOutside(true);
					dialogBak.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(final DialogInterface dialog) {
							// The popup is built in onShow so that emptyDialog is already attached
							// to the dialog's window when showAtLocation anchors to it. Position
							// indexes the compacted chosen lists.
							PopWindowAssess popWindow = new PopWindowAssess(UpAssessActivity.this
									,assessListChosen.get(position)
									,assessItemTreeChosen.get(position)
									,starList.get(position).getLevel());
							popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									// Closing the popup also closes the backdrop dialog, so the
									// dim does not linger.
									if (dialog != null){
										dialog.dismiss();
									}
								}
							});
							popWindow.showAtLocation(emptyDialog, Gravity.CENTER, 0, 0);
						}
					});
					dialogBak.show();

				}
			});
			findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					mIntent.setClass(UpAssessActivity.this, AddAssessActivity.class);
					Bundle mBundle = new Bundle();
					// The full lists, including empty groups, are sent back to the picker. Its
					// result comes through onActivityResult again.
					mBundle.putSerializable("assessList",assessList);
					mBundle.putSerializable("assessItemTree",assessItemTree);
					mIntent.putExtras(mBundle);
					startActivityForResult(mIntent,0);
				}
			});
			// Send is enabled only on this branch, once at least one group has a chosen item.
			changeSendButtonState(true);
		} else {
			// With nothing chosen, the screen goes back to the add-assessment layout.
			isFirstIn = true;
			findViewById(R.id.assessListLayout).setVisibility(View.GONE);
			findViewById(R.id.addAssessLayout).setVisibility(View.VISIBLE);
		}
	} else {
		super.onActivityResult(requestCode, resultCode, data);
	}
	}
}
