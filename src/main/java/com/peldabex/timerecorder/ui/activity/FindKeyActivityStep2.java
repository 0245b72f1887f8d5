/*
 * Runs the last stage of password recovery: the user types a new password twice and, once both
 * match, it is posted to forgetpassword3, after which the screen closes with the backward
 * transition.
 */
package com.peldabex.timerecorder.ui.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

import java.util.HashMap;

public class FindKeyActivityStep2 extends BaseActivity {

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
		
		complete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first empty or mismatched field is shaken and nothing is sent; the
				// confirmation field shakes both when it is empty and when its text differs from
				// the new password, for example "abc" against "abd".
				if (newPassword.length() == 0) {
					Animation shake = AnimationUtils.loadAnimation(FindKeyActivityStep2.this,
							R.anim.shake);
					newPassword.startAnimation(shake);
				} else if (againPassword.length() == 0
						|| !againPassword
								.getEditableText().toString()
								.equals(newPassword.getEditableText()
										.toString())) {
					Animation shake = AnimationUtils.loadAnimation(FindKeyActivityStep2.this,
							R.anim.shake);
					againPassword.startAnimation(shake);
				} else {
					// Only the new password is posted; no value from the previous step is sent
					// with it.
					postParams = new HashMap<String, String>();
					postParams
							.put("new_password",newPassword.getEditableText().toString());
					executeRequest(new GsonRequest<ResponseJSON>(
							"https://api.timerecorder.example/account/forgetpassword3", postParams,
							ResponseJSON.class,
							new ResponseListener<ResponseJSON>() {

								@Override
								public void handlerData(
										ResponseJSON requestData) {
									FindKeyActivityStep2.this.finish();
									// overridePendingTransition is called right after finish() so
									// the closing uses the tran_pre animations instead of the
									// default transition.
									overridePendingTransition(R.anim.tran_pre_in,
											R.anim.tran_pre_out);
								}

							}, new ResponseErrorListener() {

								@Override
								public void handlerError(VolleyError volleyError) {

								}
							}));
				}
			}
		});
	}
	
}
