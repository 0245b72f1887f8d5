package com.peldabex.timerecorder.po;

/**
 * 推送消息内容
 */
public class PushData {
	private String Message; // 消息正文

	public String getMessage() {
		return Message;
	}
}
