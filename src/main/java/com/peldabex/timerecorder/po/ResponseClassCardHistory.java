/*
 * Lists card records per user. Each UserCardHistory pairs a real name and a user ID with that
 * user's CardHistory entries, reusing the record type nested in ResponseCardHistory.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

public class ResponseClassCardHistory extends ResponseJSON {
	public class UserCardHistory{
		private String RealName;
		private int UserID;
		/**
		 * Its elements are ResponseCardHistory.CardHistory inner instances, so building one
		 * requires a ResponseCardHistory object even though none is held here.
		 */
		private ArrayList<ResponseCardHistory.CardHistory> CardHistoryList;
		
		public String getRealName() {
			return RealName;
		}
		public void setRealName(String realName) {
			RealName = realName;
		}
		public int getUserID() {
			return UserID;
		}
		public void setUserID(int userID) {
			UserID = userID;
		}
		public ArrayList<ResponseCardHistory.CardHistory> getCardHistoryList() {
			return CardHistoryList;
		}
		public void setCardHistoryList(ArrayList<ResponseCardHistory.CardHistory> cardHistoryList) {
			CardHistoryList = cardHistoryList;
		}
		
		
	}
	
	private ArrayList<UserCardHistory> Data;

	public ArrayList<UserCardHistory> getData() {
		return Data;
	}

	public void setData(ArrayList<UserCardHistory> data) {
		Data = data;
	}
	
}
