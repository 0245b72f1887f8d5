/*
 * Lets the user change their account password, using three fields for the old password and the new
 * one entered twice, plus a checkbox that shows the new-password fields as plain text. One
 * action-bar item submits, and it is checked in this order: a new password equal to the old one is
 * rejected with a toast, and a confirmation that does not match shakes the confirmation field.
 * Otherwise the item is disabled and both passwords are posted to the server. On success the new
 * password is stored in the app preferences and the screen closes, and either error path
 * re-enables the item so the user can retry.
 */
package com.peldabex.timerecorder.ui.activity;

import android.support.v4.view.MenuItemCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

import java.util.HashMap;

public class ModifyPasswordActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private EditText inputOldPassword;
	private EditText inputNewPassword;
	private EditText inputNewPassword2;
	/**
	 * Kept from onCreateOptionsMenu so the request callbacks can disable and re-enable the
	 * complete item; it is null until the menu has been created.
	 */
	private Menu mMenu;

	@Override
	public void initView() {
		// The layout must be set before the findViewById calls, which would otherwise find no
		// views.
		setContentView(R.layout.activity_modify_password);
		inputOldPassword = (EditText) findViewById(R.id.input_old_password);
		inputNewPassword = (EditText) findViewById(R.id.input_new_password);
		inputNewPassword2 = (EditText) findViewById(R.id.input_new_password2);
		((CheckBox) findViewById(R.id.show_password))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.only_complete, menu);
		mMenu = menu;
		MenuItemCompat.setShowAsAction(mMenu.findItem(R.id.action_complete),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_complete:
			// The check is exact string equality, so an empty old field and an empty new field
			// compare equal ("" equals "") and the toast is shown.
			if (inputOldPassword.getText().toString()
					.equals(inputNewPassword.getText().toString())) {
				Toast.makeText(this, "新密码不能与旧密码相同", Toast.LENGTH_SHORT).show();
			} else if (!inputNewPassword2
					.getText()
					.toString()
					.equals(inputNewPassword.getText().toString())) {
				// A confirmation mismatch gives only visual feedback, with no message and no
				// request.
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				inputNewPassword2.startAnimation(shake);
			} else {
				// Disabling the item blocks duplicate submissions while the request is in flight;
				// each error listener below turns it back on.
				mMenu.findItem(R.id.action_complete).setEnabled(false);
				// postParams is inherited from BaseActivity and rebuilt for each submission, so
				// only the two password keys are sent.
				postParams = new HashMap<String, String>();
				postParams.put("oldPassword", inputOldPassword.getText()
						.toString());
				postParams.put("newPassword", inputNewPassword.getText()
						.toString());
				executeRequest(new GsonRequest<ResponseJSON>(
						"https://api.timerecorder.example/User/ChangePassword", postParams,
						ResponseJSON.class,
						new ResponseListener<ResponseJSON>() {

							@Override
							public void handlerData(ResponseJSON requestData) {
								// Stores the new password under "passWord" before the screen
								// closes; commit writes the preferences synchronously.
								AppData.preferences(ModifyPasswordActivity.this)
										.edit()
										.putString(
												"passWord",
												inputNewPassword.getText()
														.toString()).commit();
								Toast.makeText(ModifyPasswordActivity.this,
										"修改成功", Toast.LENGTH_SHORT).show();
								onBackPressed();
							}

							@Override
							public void handlerError(ResponseJSON responseJSON) {

								// Keeps the base listener's handling of a server-reported error,
								// then re-enables the item.
								super.handlerError(responseJSON);
								mMenu.findItem(R.id.action_complete).setEnabled(
										true);
							}
						}, new ResponseErrorListener() {

							@Override
							public void handlerError(VolleyError volleyError) {
								mMenu.findItem(R.id.action_complete).setEnabled(
										true);
								
							}
						}));
			}
			// The base class's result is returned even after a handled submission, so the
			// selection still passes through BaseActivity.
			return super.onOptionsItemSelected(item);

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.show_password:
			if (isChecked) {
				// Only the two new-password fields are toggled; the old-password field keeps
				// whatever display its layout defines.
				inputNewPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				// 清除用户上一次残留的输入光标位置
				inputNewPassword.setSelection(inputNewPassword.getText()
						.length()); // 调整光标在用户的位置
				inputNewPassword2
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				// Moving the cursor to the end after swapping the transformation method lets
				// typing continue to append.
				inputNewPassword2.setSelection(inputNewPassword2.getText()
						.length()); // 调整光标在用户的位置

			} else {
				// 与上同理
				// 设置为以加密方式显示（回到的准备方式）
				inputNewPassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				inputNewPassword.setSelection(inputNewPassword.getText()
						.length());
				inputNewPassword2
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				inputNewPassword2.setSelection(inputNewPassword2.getText()
						.length());

			}
			break;
		default:
			break;

		}

	}

	@Override
	public void setTitle() {
		// Sets the action-bar title from a string resource.
		actionBar.setTitle(R.string.modify_password);
	}
}
