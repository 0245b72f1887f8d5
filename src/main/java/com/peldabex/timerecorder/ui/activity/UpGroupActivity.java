/*
 * Posts a class-group update built from the typed text and the term, student and class IDs taken
 * from the launching intent. The menu's send item starts disabled, the text watcher enables it
 * while the field is non-empty, and it is disabled while the upload runs. On success the screen
 * sets RESULT_OK for its caller and goes back. On a network failure it re-enables send and shows a
 * toast without leaving, so the typed text can be resent.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

import java.util.HashMap;

/**
 * 发布班级动态
 */
public class UpGroupActivity extends BaseActivity implements TextWatcher {

	/**
	 * The three IDs are read in initView and default to 0 when the intent lacks them; they are
	 * posted as decimal strings.
	 */
	private int classID;
	protected MenuItem sendButton;
	/**
	 * Assigned in onCreateOptionsMenu; changeSendButtonState looks the send item up through it.
	 */
	protected Menu mMenu;

	private EditText contentEditText;
	private int termID;
	private int studentID;

	@Override
	public void setTitle() {
		// The action bar shows no title on this screen.
		actionBar.setTitle("");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_up_group);

		contentEditText = (EditText) findViewById(R.id.text);
		contentEditText.addTextChangedListener(this);

		termID = getIntent().getIntExtra("termID", 0);
		studentID = getIntent().getIntExtra("studentID", 0);
		classID = getIntent().getIntExtra("classID", 0);
	}

	// 发表班级动态
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_send:
			// Disabled so a second tap cannot post the same update while the request is in flight.
			changeSendButtonState(false);
			String url = "https://api.timerecorder.example/group/AddClassGroup";

			postParams = new HashMap<String, String>();
			postParams.put("MsgContent", contentEditText.getText().toString());
			postParams.put("TermID", termID + "");
			// ParentID is always posted as "0", alongside the IDs from the intent.
			postParams.put("ParentID", "0");
			postParams.put("StudentID", studentID + "");
			postParams.put("ClassID", classID + "");
			executeRequest(new GsonRequest<ResponseJSON>(url, postParams, ResponseJSON.class,
			// 处理返回结果的回调
					new ResponseListener<ResponseJSON>() {
						@Override
						public void handlerData(ResponseJSON requestData) {
							Toast.makeText(UpGroupActivity.this,
									"上传成功", Toast.LENGTH_SHORT).show();
							// 首先设置结果为成功
							setResult(Activity.RESULT_OK, null);
							// The result was set before leaving, so the calling screen receives
							// RESULT_OK when this one closes.
							onBackPressed();
						}

						@Override
						public void handlerError(ResponseJSON responseJSON) {
							// A reply reporting failure re-enables send before the base listener
							// handles it.
							changeSendButtonState(true);
							super.handlerError(responseJSON);
						}
					},
					// 上传失败的回调函数
					new ResponseErrorListener() {
						@Override
						public void handlerError(VolleyError volleyError) {
							// Unlike success, a network failure does not leave the screen, so the
							// text stays for another try.
							changeSendButtonState(true);
							Toast.makeText(UpGroupActivity.this,
									"上传失败", Toast.LENGTH_SHORT).show();
						}
					}));
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.up, menu);
		mMenu = menu;
		sendButton = mMenu.findItem(R.id.action_send);
		// Starting disabled means nothing can be posted before any text is typed.
		sendButton.setEnabled(false);
		return true;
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

	/**
	 * Each call looks the item up again in mMenu, so it relies on onCreateOptionsMenu having run.
	 * Enabling and disabling also swap the send icon between its default and disabled drawables.
	 */
	protected void changeSendButtonState(boolean enable) {
		if (enable) {
			mMenu.findItem(R.id.action_send).setEnabled(true);
			mMenu.findItem(R.id.action_send).setIcon(
					R.drawable.ic_dm_send_default);
		} else {
			mMenu.findItem(R.id.action_send).setEnabled(false);
			mMenu.findItem(R.id.action_send).setIcon(
					R.drawable.ic_dm_send_disabled);
		}
	}
}
