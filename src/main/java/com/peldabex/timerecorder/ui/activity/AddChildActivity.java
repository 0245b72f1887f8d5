/*
 * Collects a child's name, nickname, sex and birthday and posts them to the server as a new child
 * of the signed-in user. The birthday comes from a date dialog opened by the birth button and is
 * held as a string until submit. Submitting checks the name first, then the birthday, disables the
 * add menu item while the request runs, and on success returns RESULT_OK and leaves.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.peldabex.timerecorder.widget.MyDatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;

public class AddChildActivity extends BaseActivity {

	private EditText	nickname;
	private Spinner		sex;
	private EditText	name;
	private Spinner		birthSpinner;
	/**
	 * Captured once in initView, so the date dialog opens at the date this screen was created.
	 */
	private Calendar	today;
	private Button		birthButton;
	/**
	 * Stays null until a date is picked; the submit check treats null and empty the same.
	 */
	private String		birth;
	private DatePickerDialog	datepd;
	/**
	 * Set in onCreateOptionsMenu; the submit handler uses it to enable and disable the add item.
	 */
	private Menu mMenu;
	
	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.action_add_child);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_child);
		nickname = (EditText) findViewById(R.id.nickname);
		sex = (Spinner) findViewById(R.id.sex);
		name = (EditText) findViewById(R.id.name);
		birthSpinner = (Spinner) findViewById(R.id.birth);
		today = Calendar.getInstance();
		birthButton = (Button) findViewById(R.id.birth_button);
		
		String[] mItems = { "男", "女" };
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The selected position is sent later as Sex + 1, so the first option posts "1" and the
		// second "2".
		sex.setAdapter(mAdapter);

		birthButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner is only clicked so it shows as active; the value comes from the
				// dialog below.
				birthSpinner.performClick();
				showDatePick();
			}
		});
	}

	private void showDatePick() {
		// The dialog is made once and reused, so reopening it shows the last picked date, not
		// today.
		if(datepd == null){
			datepd = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					birthButton.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					// monthOfYear is zero based, so +1 is added. Parts are not zero padded: March
					// 7, 2015 gives "2015-3-7".
					birth = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				}
			}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
			datepd.setCanceledOnTouchOutside(true);
			datepd.show();
		}else{
			datepd.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_child, menu);
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add:
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			// Nickname is optional; only the name and birthday are checked, in that order.
			if (name.length() == 0) {
				name.startAnimation(shake);
			} else if (birth == null || birth.length() == 0) {
				birthButton.startAnimation(shake);
				birthSpinner.startAnimation(shake);
			} else {
				// Disabled so a second tap can't post the same child twice; both failure paths
				// turn it back on.
				mMenu.findItem(R.id.menu_add).setEnabled(false);
				postParams = new HashMap<String, String>();
				postParams.put("Sex", String.valueOf(sex.getSelectedItemPosition() + 1));
				postParams.put("Birthday", birth);
				postParams.put("RealName", name.getText().toString());
				postParams.put("NickName", nickname.getText().toString());
				executeRequest(new GsonRequest<ResponseJSON>("https://api.app.example/Family/AddUserChild",
						postParams, ResponseJSON.class, new ResponseListener<ResponseJSON>() {

							@Override
							public void handlerData(ResponseJSON responseJSON) {
								Toast.makeText(AddChildActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
								Intent mIntent = new Intent();
								setResult(RESULT_OK, mIntent);
								onBackPressed();
							}
							
							@Override
							public void handlerError(ResponseJSON responseJSON) {
								mMenu.findItem(R.id.menu_add).setEnabled(true);
							}
						}, new ResponseErrorListener() {

							@Override
							public void handlerError(VolleyError volleyError) {
								Toast.makeText(AddChildActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
								mMenu.findItem(R.id.menu_add).setEnabled(true);
							}
						}));

			}

			break;
		default:
			// Items other than add go to the superclass, while add always returns true, whether it
			// was sent or not.
			return super.onOptionsItemSelected(item);

		}
		return true;
	}
}
