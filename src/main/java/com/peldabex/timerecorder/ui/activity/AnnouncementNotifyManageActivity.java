/*
 * Shows one managed notification, received as a Notify under the "notifyData" extra, in the same
 * layout the plain announcement screen uses. initView posts the notification's ID to the info
 * endpoint. Without waiting for the reply, it copies author, receivers and content into the
 * layout's text views and picks a title label from the message type.
 */
package com.peldabex.timerecorder.ui.activity;

import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.po.ResponseNotify;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

import java.util.HashMap;

/**
 * 通知管理详情
 * @Title: AnnouncementNotifyManageActivity.java
 * @Package com.peldabex.timerecorder.ui.activity
 */
public class AnnouncementNotifyManageActivity extends BaseActivity {
	private ResponseNotify.Notify notifyData;
	
	//标题是通知消息
	@Override
	public void setTitle() {
		actionBar.setTitle(R.string.notification_message);		
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_announcement);
		// The extras bundle must exist and hold a Serializable Notify under this key; otherwise
		// this line fails before any request is sent.
		notifyData = (ResponseNotify.Notify)this.getIntent().getExtras().getSerializable("notifyData");
		//发送url参数
		postParams = new HashMap<String, String>();
		//放入参数id，通知的id
		postParams.put("id", notifyData.getID()+"");
		//发送请求
		executeRequest(new GsonRequest<ResponseJSON>("https://api.schoolapp.example/message/NotifyInfo", postParams, ResponseJSON.class, new ResponseListener<ResponseJSON>() {

			// Neither callback does anything, so the request's result never reaches the screen.
			@Override
			public void handlerData(ResponseJSON requestData) {
				
			}
		}, new ResponseErrorListener() {

			@Override
			public void handlerError(VolleyError volleyError) {
				
			}
		}));
		
		
		((TextView)findViewById(R.id.sendname)).setText(notifyData.getAuth());
		((TextView)findViewById(R.id.recievename)).setText(notifyData.getReceivers());
		((TextView) findViewById(R.id.content)).setText(notifyData.getContent());
		// Types 1 and 3 get fixed labels; other values fall through and keep the layout's own
		// title_text.
		switch (notifyData.getMessageType())
		{
		case 1:
			((TextView) findViewById(R.id.title_text)).setText("学校公告");
			break;
		case 3:
			((TextView) findViewById(R.id.title_text)).setText("群发通知");
			break;
		}
	}

}
