/*
 * Models a response whose payload Data is a list of Notify records, extending ResponseJSON. Notify
 * holds sender, receiver, review, location, reply and receipt details. Because Notify is a
 * non-static inner class, each instance keeps a hidden reference to a ResponseNotify, and outside
 * code creates one as response.new Notify(). Accessors only store and return values, without
 * validation. Until set, the ints are 0, the booleans are false, and the Strings and the list are
 * null.
 */
package com.peldabex.timerecorder.po;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseNotify extends ResponseJSON {
	/**
	 * Data is the only field declared here; it stays null until setData is called, so readers must
	 * check it before iterating.
	 */
	private ArrayList<Notify> Data;

	/**
	 * Returns the live list, not a copy; changes made through it show up in this response.
	 */
	public ArrayList<Notify> getData() {
		return Data;
	}

	public void setData(ArrayList<Notify> data) {
		Data = data;
	}

	/**
	 * Implements Serializable while being an inner class, so serializing a Notify also writes its
	 * hidden reference to the enclosing ResponseNotify; that object must itself be serializable or
	 * writing fails with NotSerializableException.
	 */
	public class Notify implements Serializable {
		/**
		 * Fixed serial version; changing it stops Notify data serialized earlier from reading
		 * back.
		 */
		private static final long serialVersionUID = 1844710193999531456L;
		/** 通知ID */
		private int ID;
		/** 发送者ID */
		private int SendUserID;
		/** 发送者类型 */
		private int SendUserType;
		/** 发送方式 */
		private int SendType;
		/** 发起类型 */
		private int InitiateType;
		/** 消息类型 */
		private int MessageType;
		/** 状态 */
		private int Status;
		/** 审核用户ID */
		private int CheckUserID;
		/** 审核时间 */
		private String CheckDate;
		/** 审核状态 */
		private int CheckStatus;
		/** 终端 */
		private int Terminal;
		/** 授权码 */
		private String Auth;
		/** 地点 */
		private String Location;
		/** 接收者 */
		private String Receivers;
		/** 学校ID */
		private int SchoolID;
		/** 学生ID */
		private int StudentID;
		/** 创建日期 */
		private String Created;
		/** 发送日期 */
		private String ApartdDate;
		/** 内容 */
		private String Content;
		/** 是否回复 */
		private boolean IsReply;
		/** 接收者ID */
		private int RecUserID;
		/** 接收者类型 */
		private int RecUserType;
		/** 是否需要回执 */
		private boolean NeedCallback;
		/** 回执信息 */
		private String CallbackInfo;

		public int getID() {
			return ID;
		}

		public void setID(int iD) {
			ID = iD;
		}

		public int getSendUserID() {
			return SendUserID;
		}

		public void setSendUserID(int sendUserID) {
			SendUserID = sendUserID;
		}

		public int getSendUserType() {
			return SendUserType;
		}

		public void setSendUserType(int sendUserType) {
			SendUserType = sendUserType;
		}

		public int getSendType() {
			return SendType;
		}

		public void setSendType(int sendType) {
			SendType = sendType;
		}

		public int getInitiateType() {
			return InitiateType;
		}

		public void setInitiateType(int initiateType) {
			InitiateType = initiateType;
		}

		public int getMessageType() {
			return MessageType;
		}

		public void setMessageType(int messageType) {
			MessageType = messageType;
		}

		public int getStatus() {
			return Status;
		}

		public void setStatus(int status) {
			Status = status;
		}

		public int getCheckUserID() {
			return CheckUserID;
		}

		public void setCheckUserID(int checkUserID) {
			CheckUserID = checkUserID;
		}

		/**
		 * CheckDate is a raw String kept apart from the int CheckStatus and CheckUserID; this
		 * class does not keep the three consistent with one another.
		 */
		public String getCheckDate() {
			return CheckDate;
		}

		public void setCheckDate(String checkDate) {
			CheckDate = checkDate;
		}

		public int getCheckStatus() {
			return CheckStatus;
		}

		public void setCheckStatus(int checkStatus) {
			CheckStatus = checkStatus;
		}

		public int getTerminal() {
			return Terminal;
		}

		public void setTerminal(int terminal) {
			Terminal = terminal;
		}

		public String getAuth() {
			return Auth;
		}

		public void setAuth(String auth) {
			Auth = auth;
		}

		public String getLocation() {
			return Location;
		}

		public void setLocation(String location) {
			Location = location;
		}

		/**
		 * Receivers is one String; any list of recipients inside it is not split or checked here.
		 */
		public String getReceivers() {
			return Receivers;
		}

		public void setReceivers(String receivers) {
			Receivers = receivers;
		}

		public int getSchoolID() {
			return SchoolID;
		}

		public void setSchoolID(int schoolID) {
			SchoolID = schoolID;
		}

		public int getStudentID() {
			return StudentID;
		}

		public void setStudentID(int studentID) {
			StudentID = studentID;
		}

		public String getCreated() {
			return Created;
		}

		public void setCreated(String created) {
			Created = created;
		}

		public String getApartdDate() {
			return ApartdDate;
		}

		public void setApartdDate(String apartdDate) {
			ApartdDate = apartdDate;
		}

		public String getContent() {
			return Content;
		}

		public void setContent(String content) {
			Content = content;
		}

		public boolean isIsReply() {
			return IsReply;
		}

		public void setIsReply(boolean isReply) {
			IsReply = isReply;
		}

		public int getRecUserID() {
			return RecUserID;
		}

		public void setRecUserID(int recUserID) {
			RecUserID = recUserID;
		}

		public int getRecUserType() {
			return RecUserType;
		}

		public void setRecUserType(int recUserType) {
			RecUserType = recUserType;
		}

		/**
		 * NeedCallback and CallbackInfo are independent: setting one neither sets nor clears the
		 * other, so a true flag can still come with a null CallbackInfo.
		 */
		public boolean isNeedCallback() {
			return NeedCallback;
		}

		public void setNeedCallback(boolean needCallback) {
			NeedCallback = needCallback;
		}

		public String getCallbackInfo() {
			return CallbackInfo;
		}

		public void setCallbackInfo(String callbackInfo) {
			CallbackInfo = callbackInfo;
		}

	}
}
