package com.peldabex.timerecorder.po;

/**
 * 推送消息内容
 */
public class PushData {
	private int Type; // 1 新消息，2 新动态
	private int SendUserID; // 发送者（动态的发布者）
	private String Message; // 消息正文

	public int getType() {
		return Type;
	}

	public int getSendUserID() {
		return SendUserID;
	}

	public String getMessage() {
		return Message;
	}
}
