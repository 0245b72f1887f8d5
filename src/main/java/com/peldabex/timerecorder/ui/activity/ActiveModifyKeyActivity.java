/*
 * Collects a new password twice, checks it locally and posts it to the server. The checks run in
 * this order: an empty new password shakes that field; an empty or mismatched confirmation shakes
 * the confirm field; a length outside 6 to 15 shakes the confirm field and shows a toast. Only
 * when all three checks pass is a progress dialog shown and the request sent. A successful
 * response closes the screen with the back transition, while a server error or network error only
 * dismisses the dialog and leaves the form for another try.
 */
package com.peldabex.timerecorder.ui.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;
import com.peldabex.timerecorder.widget.MyProgressDialog;

import java.util.HashMap;

public class ActiveModifyKeyActivity extends BaseActivity {
	private EditText newPassword;
	private EditText againPassword;
	private Button complete;

	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.reset_password);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_find_key_step2);
		newPassword = (EditText) findViewById(R.id.new_password);
		againPassword = (EditText) findViewById(R.id.again_password);
		complete = (Button) findViewById(R.id.complete);
		complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shake animation is loaded on each click and applied to whichever field fails
				// a check.
				Animation anim = AnimationUtils.loadAnimation(
						ActiveModifyKeyActivity.this, R.anim.shake);

				if (newPassword.length() == 0) {
					newPassword.startAnimation(anim);
				} else if (againPassword.length() == 0
						|| !(againPassword.getEditableText().toString()
								.equals(newPassword.getEditableText()
								.toString()))) {
					againPassword.startAnimation(anim);
				} else if (againPassword.length() < 6
						|| againPassword.length() > 15) {
					againPassword.startAnimation(anim);
					Toast.makeText(ActiveModifyKeyActivity.this,
							"密码长度须为6-15位", Toast.LENGTH_SHORT).show();
				} else {

					// Only new_password is put into the request params.
					postParams = new HashMap<String, String>();
					postParams.put("new_password", newPassword
							.getEditableText().toString());
					MyProgressDialog.show(ActiveModifyKeyActivity.this,
							"正在修改密码，请稍候", false, true);

					executeRequest(new GsonRequest<ResponseJSON>(
							"https://api.service.example/account/activeuser2", postParams,
							ResponseJSON.class,
							new ResponseListener<ResponseJSON>() {

								@Override
								public void handlerData(
										ResponseJSON responseJSON) {
									// The dialog is dismissed before the activity finishes.
									MyProgressDialog.cancel();
									finish();
									overridePendingTransition(
											R.anim.tran_pre_in,
											R.anim.tran_pre_out);
								}

								@Override
								public void handlerError(ResponseJSON responseJSON) {
									MyProgressDialog.cancel();
								}
							}, new ResponseErrorListener() {

								@Override
								public void handlerError(
										VolleyError volleyError) {
									MyProgressDialog.cancel();
								}
							}));
				}
			}
		});

	}
}
