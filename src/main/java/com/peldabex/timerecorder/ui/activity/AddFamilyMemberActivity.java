/*
 * Invites a family member by phone number, name and relationship. The relationship spinner lists
 * the fixed family roles not already named in the "res" extra, plus a last "其他" entry that opens a
 * dialog for free text. Each selection sets familyType and kinShip, which are posted with the
 * phone and name when the invite item is tapped. On success it returns RESULT_OK and closes; on
 * failure the invite item is enabled again.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.ui.adapter.RelationShipAdapter;
import com.peldabex.timerecorder.util.ConstantVar;

import java.util.ArrayList;
import java.util.HashMap;

public class AddFamilyMemberActivity extends BaseActivity {

	private EditText	tel;
	private Spinner		relation;
	private EditText	name;
	private ArrayList<String> relationShipList = new ArrayList<String>();
	/**
	 * A single string of relations already taken; roles are filtered out by substring match
	 * against it.
	 */
	private String existRelation;
	/**
	 * "1" for a role from the list, "2" for text typed into the dialog; it stays null until the
	 * spinner reports a selection.
	 */
	private String familyType;
	private Menu mMenu;
	private String kinShip;

	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.action_add_family);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_family_member);
		existRelation = getIntent().getStringExtra("res");
		tel = ((EditText) findViewById(R.id.tel));
		relation = ((Spinner) findViewById(R.id.relation));
		name = ((EditText) findViewById(R.id.name));
		for (String temp : ConstantVar.FAMILY_ARRAY){
			// contains is a substring test on the whole string, so any role whose text appears
			// anywhere in existRelation is left out.
			if(!existRelation.contains(temp)){
				relationShipList.add(temp);
			}
		}
		// Always appended last, so the last position of the list is the free-text choice.
		relationShipList.add("其他");
		final RelationShipAdapter mRelationShipAdapter = new RelationShipAdapter(this,relationShipList);
		relation.setAdapter(mRelationShipAdapter);
		relation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner reports its first item when laid out, so position 0 sets the values
				// at once. If every role was filtered out, that first item is the free-text entry
				// and the dialog opens straight away.
				if(position == relationShipList.size()-1){
					final View textEntryView = LayoutInflater.from(
							AddFamilyMemberActivity.this).inflate(
									R.layout.alert_dialog_text, null);
					new AlertDialog.Builder(AddFamilyMemberActivity.this)
					.setTitle(R.string.enter_relation)
					.setView(textEntryView)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							// The adapter shows the typed text, and kinShip is set from the same
							// field so what is shown matches what is posted.
							mRelationShipAdapter.setOther(((EditText)textEntryView.findViewById(R.id.text)).getText().toString());
							familyType = "2";
							kinShip = ((EditText)textEntryView.findViewById(R.id.text)).getText().toString();
						}
					}).setNegativeButton(
							R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								// Cancel changes nothing, so familyType and kinShip keep the
								// values from the last completed selection.
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

								}
							}).show();

				}else{
					familyType = "1";
					kinShip = relationShipList.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_relation, menu);
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_invite:
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			// Any phone of at least 11 characters passes; the phone is checked before the name.
			if (tel.length() < 11) {
				tel.startAnimation(shake);
			} else if (name.length() == 0) {
				name.startAnimation(shake);
			} else {
				// Disabled while the invite is in flight so it can't be sent twice; both error
				// paths turn it back on.
				mMenu.findItem(R.id.menu_invite).setEnabled(false);
				postParams = new HashMap<String, String>();
				postParams.put("Mobile",tel.getText().toString());
				postParams.put("RealName",name.getText().toString());
				postParams.put("FamilyType",familyType);
				// IsUpload carries the current user's family ID as it stands.
				postParams.put("IsUpload",ConstantVar.USERINFO.getFamilyID());
				postParams.put("KinShip",kinShip);
				executeRequest(new GsonRequest<ResponseJSON>("https://api.app.example/Invite/InviteUser",
						postParams, ResponseJSON.class, new ResponseListener<ResponseJSON>() {

							@Override
							public void handlerData(ResponseJSON responseJSON) {
								Toast.makeText(AddFamilyMemberActivity.this,"邀请发送成功", Toast.LENGTH_SHORT).show();
								Intent mIntent = new Intent();
								setResult(RESULT_OK, mIntent);
								onBackPressed();
							}
							
							@Override
							public void handlerError(ResponseJSON responseJSON) {
								mMenu.findItem(R.id.menu_invite).setEnabled(true);
							}
						}, new ResponseErrorListener() {

							@Override
							public void handlerError(VolleyError volleyError) {
								Toast.makeText(AddFamilyMemberActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
								mMenu.findItem(R.id.menu_invite).setEnabled(true);
							}
						}));

			}

			break;
		default:
			return super.onOptionsItemSelected(item);

		}
		return true;
	}
}
