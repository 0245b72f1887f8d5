/*
 * Composes a chat message and posts it, with its receivers as JSON, to the message-send endpoint.
 * The send type from the launching intent decides two things: which range picker the share row
 * opens (teachers for 1, departments for 2), and whether the chosen receivers are sent as they are
 * or first expanded into employees. For departments, the school's full employee list is fetched
 * and each employee of a chosen department becomes a receiver. The send item is enabled only while
 * the text field holds text, is disabled during a request, and is re-enabled by every error
 * callback. After a successful send, a single receiver whose type is not 4 opens the notification
 * detail screen; any other case shows a toast and goes back.
 */
package com.peldabex.timerecorder.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.Receiver;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.po.ResponseMessage;
import com.peldabex.timerecorder.po.ResponseShareBody;
import com.peldabex.timerecorder.ui.activity.base.BaseUpActivity;
import com.peldabex.timerecorder.util.ConstantVar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布聊天
 */
public class UpChatActivity extends BaseUpActivity implements TextWatcher {

	/**
	 * The message body field; its text watcher ties the send item's state to whether the field
	 * holds any text.
	 */
	private EditText contentEditText;
	/**
	 * Read once in initView. The value 1 selects the teacher path and 2 the department path; any
	 * other value hands clicks to the base class and sends the receivers unchanged.
	 */
	private int sendType;

	@Override
	public void initView() {
		// Reuses the journal layout, which supplies both the text field and the shareLayout row
		// used below.
		setContentView(R.layout.activity_up_journal);

		contentEditText = (EditText) findViewById(R.id.text);
		contentEditText.setHint("消息内容");
		contentEditText.addTextChangedListener(this);
		
		//获取发送类型 : 1代表发给老师  2代表发给部门
		sendType = getIntent().getExtras().getInt("sendType");
	}

	@Override
	public void onClick(View v) {
		// For types 1 and 2 only the shareLayout click is handled: the current selection goes to
		// the picker under "res", and request code 0 marks its result.
		if (sendType == 1) {
			switch (v.getId()) {
			case R.id.shareLayout:
				Intent intent = new Intent();
				intent.setClass(UpChatActivity.this,
						ShareRangeTeacherActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSparseParcelableArray("res", shareBodysSparseArray);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 0);
				break;
			}
		} else if (sendType == 2) {
			switch (v.getId()) {
			case R.id.shareLayout:
				Intent intent = new Intent();
				intent.setClass(UpChatActivity.this,
						ShareRangeDepartmentActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSparseParcelableArray("res", shareBodysSparseArray);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 0);
				break;
			}
		} else {
			// Any other send type passes every click on to the base activity.
			super.onClick(v);
		}
	}

	// 上传消息
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_send:
			// With no receiver chosen, the share row shakes to prompt a choice, and the break
			// skips the request entirely.
			if (receivers.size() == 0) {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				findViewById(R.id.shareLayout).startAnimation(shake);
				break;
			}
			// Disabled before posting so a second tap cannot send twice; each error callback below
			// turns it back on.
			changeSendButtonState(false);
			if (sendType == 2) { 
				//如果发给部门

				//postParams : 配置参数. 该参数是个Map
				postParams = new HashMap<String, String>();
				// The first request needs only the school ID, because it returns every employee of
				// the school.
				postParams.put("SchoolID", ConstantVar.USERINFO.getSchoolID());
				// 先获取全部员工, 再按所选部门筛选收件人
				executeRequest(new GsonRequest<ResponseShareBody>("https://api.timerecorder.example/user/getemployeeAlllist", postParams, ResponseShareBody.class, new ResponseListener<ResponseShareBody>() {
							@Override
							public void handlerData( ResponseShareBody requestData) {
								// In this branch the inherited receivers list holds departments,
								// and their ids are compared with each employee's SchoolDeptID.
								ArrayList<ResponseShareBody.ShareBody> employeeList = requestData.getData();
								ArrayList<Receiver> departmentReceivers = new ArrayList<Receiver>();
									//从所有employee中选出 收件人
									for (ResponseShareBody.ShareBody shareBody : employeeList) {
										for (Receiver receiver : receivers) {
											if (shareBody.getSchoolDeptID() == receiver.getId()) {
												Receiver newReceiver = new Receiver();
												newReceiver.setName(shareBody.getRealName());
												newReceiver.setId(shareBody.getUserID());
												newReceiver.setTermID(receiver.getTermID());
												newReceiver.setType(2);
												newReceiver.setSchoolID(ConstantVar.USERINFO.getSchoolID());
												departmentReceivers.add(newReceiver);
											}
										}
									}
									
									// postParams is replaced rather than reused, so the SchoolID
									// of the first request is not sent with the message.
									postParams = new HashMap<String, String>();
									postParams.put("content", contentEditText.getText().toString());
									// 默认1
									postParams.put("type", "1");
									// Only the expanded employee list is posted; the department
									// entries themselves are not sent.
									postParams.put("receivers", gson.toJson(departmentReceivers));
									executeRequest(new GsonRequest<ResponseJSON>("https://api.timerecorder.example/message/send", postParams, ResponseJSON.class, 
											new ResponseListener<ResponseJSON>() {
												@Override
												public void handlerData( ResponseJSON requestData) {
													// This test reads the inherited receivers list, not
													// departmentReceivers. Exactly one entry whose type
													// is not 4 opens the detail screen for that
													// receiver.
													if (receivers.size() == 1 &&
														receivers.get(0).getType() != 4) {
														// 跳转到对应的通知的详细界面
														ResponseMessage message = new ResponseMessage();
														ResponseMessage.Message notifyData = message.new Message();
														notifyData.setSendUserType(2);
						
														notifyData.setRecUserID(receivers.get(0).getId());
														notifyData.setSendUserID(ConstantVar.USERINFO.getUserID());

														// In this branch sendType is 2, so the receiver user
														// type becomes 6.
														if (sendType == 1)
															notifyData.setRecUserType(2);
														else
															notifyData.setRecUserType(6);
														jumpToDetailActivity(
																notifyData,NotifyActivity.class);
													} else {
														Toast.makeText(UpChatActivity.this,
																"发送成功", Toast.LENGTH_SHORT)
																.show();
														// Several receivers, or a single type-4 receiver,
														// end with a toast and a return to the previous
														// screen.
														onBackPressed();
													}
												}

												@Override
												public void handlerError(ResponseJSON responseJSON) {
													// A reply that reports failure re-enables sending so
													// the user can retry, then the base listener handles
													// the reply.
													changeSendButtonState(true);
													super.handlerError(responseJSON);
												}
											}, new ResponseErrorListener() {

												@Override
												public void handlerError(VolleyError volleyError) {
													// A network failure re-enables the button, shows a
													// failure toast and then leaves the screen.
													changeSendButtonState(true);
													Toast.makeText(UpChatActivity.this,
															"发送失败", Toast.LENGTH_SHORT).show();
													onBackPressed();
												}
											}));
								}
							}, new ResponseErrorListener() {

								@Override
								public void handlerError(VolleyError volleyError) {
									// If the employee list cannot be fetched, only the button is
									// re-enabled; nothing is sent and no message is shown.
									changeSendButtonState(true);
								}
							}));

			} else { 
				//其他发送类型直接发送
				
				//配置上传数据
				postParams = new HashMap<String, String>();
				// Other send types post the receivers as chosen, serialized to JSON with gson, and
				// "type" is always "1".
				postParams.put("content", contentEditText.getText().toString());
				postParams.put("type", "1");
				postParams.put("receivers", gson.toJson(receivers));
				executeRequest(new GsonRequest<ResponseJSON>("https://api.timerecorder.example/message/send", postParams, ResponseJSON.class, 
						new ResponseListener<ResponseJSON>() {
							@Override
							public void handlerData( ResponseJSON requestData) {
								if (receivers.size() == 1 && receivers.get(0).getType() != 4) {
									// 跳转到对应的通知的详细界面
									ResponseMessage message = new ResponseMessage();
									ResponseMessage.Message notifyData = message.new Message();
									notifyData.setSendUserType(2);
									notifyData.setRecUserID(receivers.get(0).getId());
									notifyData.setSendUserID(ConstantVar.USERINFO.getUserID());
									// Here sendType can be 1, which gives receiver user type 2;
									// any other value gives 6.
									if (sendType == 1)
										notifyData.setRecUserType(2);
									else
										notifyData.setRecUserType(6);
									jumpToDetailActivity( notifyData,NotifyActivity.class);
								} else {
									Toast.makeText(UpChatActivity.this, "发送成功",
											Toast.LENGTH_SHORT).show();
									onBackPressed();
								}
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
								Toast.makeText(UpChatActivity.this, "发送失败",
										Toast.LENGTH_SHORT).show();
								onBackPressed();
							}
						}));
			}
			break;
		default:
			break;
		}

		// Every item, including send, is also passed to the base handler.
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Puts the message data in the intent and finishes this screen, so going back from the detail
	 * does not return to the composer. It then starts the detail screen with the forward slide
	 * transition.
	 */
	public void jumpToDetailActivity(ResponseMessage.Message notifyData, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("notifyData", notifyData);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Send is enabled exactly while the field holds at least one character; clearing the field
		// disables it again.
		if (contentEditText.length() != 0)
			changeSendButtonState(true);
		else
			changeSendButtonState(false);
	}

	/**
	 * Required by TextWatcher; only afterTextChanged does any work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
