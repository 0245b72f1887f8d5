/*
 * Wraps a list of AssessRemark entries, each with an ID, remark text, a level, a time string, an
 * Auth string and a nested Publisher that holds a member ID. Data nests from the outer list to
 * AssessRemark to Publisher, and each level is a plain holder with accessors.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

public class ResponseAssessRemark extends ResponseJSON {

	public class Publisher{
		/**
		 * Package-private rather than private like the other fields, so code in the same package
		 * can read it directly. It is 0 until set.
		 */
		int MemberID;

		public int getMemberID() {
			return MemberID;
		}

		public void setMemberID(int memberID) {
			MemberID = memberID;
		}
	}
	
	public class AssessRemark{
		private int RemarkID;
		private String Remark;
		private int RemarkLevel;
		private String PubTimeSpan;
		private String Auth;
		/**
		 * Null until setPublisher runs, so a call such as getPublisher().getMemberID() needs a
		 * null check first.
		 */
		private Publisher Publisher;
		
		public int getRemarkID() {
			return RemarkID;
		}
		public void setRemarkID(int remarkID) {
			RemarkID = remarkID;
		}
		public String getRemark() {
			return Remark;
		}
		public void setRemark(String remark) {
			Remark = remark;
		}
		public int getRemarkLevel() {
			return RemarkLevel;
		}
		public void setRemarkLevel(int remarkLevel) {
			RemarkLevel = remarkLevel;
		}
		public String getPubTimeSpan() {
			return PubTimeSpan;
		}
		public void setPubTimeSpan(String pubTimeSpan) {
			PubTimeSpan = pubTimeSpan;
		}
		public String getAuth() {
			return Auth;
		}
		public void setAuth(String auth) {
			Auth = auth;
		}
		public Publisher getPublisher() {
			return Publisher;
		}
		public void setPublisher(Publisher publisher) {
			Publisher = publisher;
		}

	}
	
	private ArrayList<AssessRemark> Data;

	public ArrayList<AssessRemark> getData() {
		return Data;
	}

	public void setData(ArrayList<AssessRemark> data) {
		Data = data;
	}
}
