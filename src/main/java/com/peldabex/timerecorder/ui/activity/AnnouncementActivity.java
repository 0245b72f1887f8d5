/*
 * Shows the details of one notification that the starting intent passes as a Serializable Message
 * under "notifyData". initView reads that Message and sends a request keyed by its entrance ID.
 * Without waiting for the reply, it fills the sender, receivers and content views and a title
 * label straight from the Message. postParams and executeRequest come from BaseActivity.
 */
package com.peldabex.timerecorder.ui.activity;

import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.po.ResponseMessage;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

import java.util.HashMap;

/**
 * 通知详情界面
 * @Title: AnnouncementActivity.java
 * @Package com.peldabex.timerecorder.ui.activity
 */
public class AnnouncementActivity extends BaseActivity {

	/**
	 * 通知详情
	 * @Fields notifyData
	 */
	private ResponseMessage.Message notifyData;


	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.notification_message);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_announcement);
		//初始化通知详情
		notifyData = (ResponseMessage.Message) this.getIntent().getExtras()
				.getSerializable("notifyData");
		// postParams is replaced rather than reused, so no key from an earlier request is sent;
		// concatenating with "" turns the numeric ID into the string value.
		postParams = new HashMap<String, String>();
		postParams.put("id", notifyData.getMessageEntranceID()+"");
		executeRequest(new GsonRequest<ResponseJSON>("https://api.schoolapp.example/message/NotifyInfo",
				postParams, ResponseJSON.class,
				new ResponseListener<ResponseJSON>() {

					// The reply body is not read; every view below is filled from the intent's
					// Message.
					@Override
					public void handlerData(ResponseJSON requestData){

					}
				}, new ResponseErrorListener() {

					@Override
					public void handlerError(VolleyError volleyError) {

					}
				}));

		((TextView) findViewById(R.id.sendname)).setText(notifyData.getAuth());
		((TextView) findViewById(R.id.recievename)).setText(notifyData
				.getReceivers());
		((TextView) findViewById(R.id.content)).setText(notifyData
				.getMessageContent());
		// Only types 1 and 3 set a fixed label; any other type leaves title_text as the layout
		// defines it.
		switch (notifyData.getMessageType()) {
		case 1:
			((TextView) findViewById(R.id.title_text)).setText("学校公告");
			break;
		case 3:
			((TextView) findViewById(R.id.title_text)).setText("群发通知");
			break;
		}
	}

}
