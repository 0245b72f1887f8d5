/*
 * Uploads a growth-journal entry to the receivers chosen on the share row. The family endpoint is
 * used when the current role is 2, and the teacher endpoint otherwise. Send shakes the share row
 * and does nothing until at least one receiver is chosen. The text watcher enables send while the
 * field has text, and send is disabled for the upload. Success shows a toast and goes back, while
 * a network failure re-enables send, shows a toast and also goes back.
 */
package com.peldabex.timerecorder.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.ui.activity.base.BaseUpActivity;
import com.peldabex.timerecorder.util.ConstantVar;

import java.util.HashMap;

/**
 * 发布成长日记
 */
public class UpJournalActivity extends BaseUpActivity implements TextWatcher {

	private EditText contentEditText;

	@Override
	public void initView() {
		setContentView(R.layout.activity_up_journal);

		// The text watcher registered here drives the send item's enabled state.
		contentEditText = (EditText) findViewById(R.id.text);
		contentEditText.addTextChangedListener(this);
	}

	// 上传成长日记
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_send:
			// With no receiver chosen, the shake prompts a choice and the break skips the upload.
			if (receivers.size() == 0) {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				findViewById(R.id.shareLayout).startAnimation(shake);
				break;
			}
			// Disabled before posting so the entry cannot be uploaded twice; both error callbacks
			// re-enable it.
			changeSendButtonState(false);
			String url;
			// Role 2 posts to the family endpoint; any other role posts to the teacher endpoint.
			if (ConstantVar.CURRENTROLE == 2) {
				url = "https://api.timerecorder.example/journal/FamilyCreate";
			} else {
				url = "https://api.timerecorder.example/journal/TeacherCreate";
			}

			// 配置上传数据
			postParams = new HashMap<String, String>();
			postParams.put("Content", contentEditText.getText().toString());
			// TemplateID is always "1"; the receivers travel as one JSON string produced by gson.
			postParams.put("TemplateID", "1");
			postParams.put("receivers", gson.toJson(receivers));
			
			executeRequest(new GsonRequest<ResponseJSON>(url,postParams,ResponseJSON.class,
			// 处理返回结果的回调
					new ResponseListener<ResponseJSON>() {
						@Override
						public void handlerData(ResponseJSON requestData) {
							Toast.makeText(UpJournalActivity.this,
									"上传成功", Toast.LENGTH_SHORT).show();
							onBackPressed();
						}

						@Override
						public void handlerError(ResponseJSON responseJSON) {
							// A server-reported failure re-enables send and shows a toast before
							// the base listener handles the reply.
							changeSendButtonState(true);
							Toast.makeText(UpJournalActivity.this,
									"上传失败", Toast.LENGTH_SHORT).show();
							super.handlerError(responseJSON);
						}
					},
					// 上传失败的回调函数
					new ResponseErrorListener() {
						@Override
						public void handlerError(VolleyError volleyError) {
							// A network failure also leaves the screen after its toast, unlike the
							// server-reported failure above.
							changeSendButtonState(true);
							Toast.makeText(UpJournalActivity.this,"上传失败", Toast.LENGTH_SHORT).show();
							onBackPressed();
						}
					}));
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Send is enabled exactly while the field holds at least one character.
		if (contentEditText.length() != 0)
			changeSendButtonState(true);
		else
			changeSendButtonState(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
