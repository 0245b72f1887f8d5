/*
 * Models a response whose payload Data is a list of Message records, on top of whatever
 * ResponseJSON carries. Message is a non-static inner class, so every instance holds a hidden
 * reference to a ResponseMessage, and outside code must create one as response.new Message(). Its
 * getters and setters store and return values as given, with no checks. Until set, the ints are 0,
 * the boolean is false, and the Strings and the list are null.
 */
package com.peldabex.timerecorder.po;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseMessage extends ResponseJSON implements Serializable {
	/**
	 * Fixed serial version for Java serialization; changing it makes ResponseMessage data
	 * serialized earlier fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1733196968658749894L;
	private ArrayList<Message> Data;

	/**
	 * Returns the stored list itself, not a copy, so adding or removing elements through the
	 * result changes this response; null until setData runs.
	 */
	public ArrayList<Message> getData() {
		return Data;
	}

	public void setData(ArrayList<Message> data) {
		Data = data;
	}

	/**
	 * Serializable, but as an inner class its serialized form also includes the enclosing
	 * ResponseMessage through the hidden outer reference, so that object must be serializable too
	 * or writing a Message throws NotSerializableException.
	 */
	public class Message implements Serializable {
		/**
		 * Message has its own serial version, independent of the outer class; both must stay fixed
		 * for stored data to read back.
		 */
		private static final long serialVersionUID = -8319508040198057562L;
		/** 消息编号 */
		private int ID;
		/** 消息入口编号 */
		private int MessageEntranceID;
		/** 消息类型 */
		private int MessageType;
		/** 消息发送方式 */
		private int SendType;
		/** 发送者编号  */
		private int SendUserID;
		/** 发送者类型 */
		private int SendUserType;
		/** 接收者编号 */
		private int RecUserID;
		/** 接收者类型 */
		private int RecUserType;
		/** 接收者名称 */
		private String RecUserName;

		public int getMessageEntranceID() {
			return MessageEntranceID;
		}

		public void setMessageEntranceID(int messageEntranceID) {
			MessageEntranceID = messageEntranceID;
		}

		public int getMessageType() {
			return MessageType;
		}

		public void setMessageType(int messageType) {
			MessageType = messageType;
		}

		public int getSendType() {
			return SendType;
		}

		public void setSendType(int sendType) {
			SendType = sendType;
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

		public String getRecUserName() {
			return RecUserName;
		}

		public void setRecUserName(String recUserName) {
			RecUserName = recUserName;
		}

		/** 申请学期 */
		private int TermID;

		public int getTermID() {
			return TermID;
		}

		public void setTermID(int termID) {
			TermID = termID;
		}

		/** 申请学校 */
		private int SchoolID;


		public int getSchoolID() {
			return SchoolID;
		}

		public void setSchoolID(int schoolID) {
			SchoolID = schoolID;
		}


		/** 点赞数量 */
		private int LikeCount;

		public int getLikeCount() {
			return LikeCount;
		}

		public void setLikeCount(int likeCount) {
			LikeCount = likeCount;
		}

		/** 回复数量 */
		private int ReplyCount;

		public int getReplyCount() {
			return ReplyCount;
		}

		public void setReplyCount(int replyCount) {
			ReplyCount = replyCount;
		}

		/** 阅读量 */
		private int MessageCount;

		public int getMessageCount() {
			return MessageCount;
		}

		public void setMessageCount(int messageCount) {
			MessageCount = messageCount;
		}


		/** 创建时间 */
		private String Created;
		

		/**
		 * Created and ApartdDate are kept as raw Strings, so ordering or comparing messages by
		 * time needs parsing by the caller.
		 */
		public String getCreated() {
			return Created;
		}

		public void setCreated(String created) {
			Created = created;
		}

		/** 发送时间 */
		private String ApartdDate;
		
		public String getApartdDate() {
			return ApartdDate;
		}

		public void setApartdDate(String apartdDate) {
			ApartdDate = apartdDate;
		}

		/** 状态 */
		private int Status;
		
		public int getStatus() {
			return Status;
		}

		public void setStatus(int status) {
			Status = status;
		}

		/** 上传终端 */
		private int Terminal;

		public int getTerminal() {
			return Terminal;
		}

		public void setTerminal(int terminal) {
			Terminal = terminal;
		}

		/** 授权码 */
		private String Auth;
		
		public String getAuth() {
			return Auth;
		}

		public void setAuth(String auth) {
			Auth = auth;
		}

		/** 地点 */
		private String Location;
		
		public String getLocation() {
			return Location;
		}

		public void setLocation(String location) {
			Location = location;
		}

		/** 接收者编号（可多个） */
		private String Receivers;
		
		/**
		 * Receivers is one String even when it names several recipients; this class neither splits
		 * nor checks its contents.
		 */
		public String getReceivers() {
			return Receivers;
		}

		public void setReceivers(String receivers) {
			Receivers = receivers;
		}

		/** 消息内容 */
		private String MessageContent;
		
		public String getMessageContent() {
			return MessageContent;
		}

		public void setMessageContent(String messageContent) {
			MessageContent = messageContent;
		}

		/** 是否回复 */
		private boolean IsReply;
		public boolean isIsReply() {
			return IsReply;
		}

		public void setIsReply(boolean isReply) {
			IsReply = isReply;
		}

		public int getID() {
			return ID;
		}

		public void setID(int iD) {
			ID = iD;
		}
		
	}
}
