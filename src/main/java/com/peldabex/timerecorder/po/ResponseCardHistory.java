/*
 * Groups card records by date interval. Data is a list of CardHistoryList entries, each holding an
 * interval value, its display text and the CardHistory records that fall in it. Each CardHistory
 * holds a history ID, a user ID, a machine ID and a card time string. Both nested types are plain
 * holders.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

public class ResponseCardHistory extends ResponseJSON{
	/**
	 * Also used as the element type in ResponseClassCardHistory. Because it is a non-static inner
	 * class, every instance still needs an enclosing ResponseCardHistory to be created.
	 */
	public class CardHistory{
		private int HistoryID;
		private int UserID;
		private int MachineID;
		private String CardTime;
		
		public int getHistoryID() {
			return HistoryID;
		}
		public void setHistoryID(int historyID) {
			HistoryID = historyID;
		}
		public int getUserID() {
			return UserID;
		}
		public void setUserID(int userID) {
			UserID = userID;
		}
		public int getMachineID() {
			return MachineID;
		}
		public void setMachineID(int machineID) {
			MachineID = machineID;
		}
		public String getCardTime() {
			return CardTime;
		}
		public void setCardTime(String cardTime) {
			CardTime = cardTime;
		}
	}
	
	public class CardHistoryList{
		private String DateInterval;
		private String DateIntervalText;
		/**
		 * Shares its name with its class, CardHistoryList. It is null until setCardHistoryList
		 * runs.
		 */
		private ArrayList<CardHistory> CardHistoryList;
		
		public String getDateInterval() {
			return DateInterval;
		}
		public void setDateInterval(String dateInterval) {
			DateInterval = dateInterval;
		}
		public String getDateIntervalText() {
			return DateIntervalText;
		}
		public void setDateIntervalText(String dateIntervalText) {
			DateIntervalText = dateIntervalText;
		}
		public ArrayList<CardHistory> getCardHistoryList() {
			return CardHistoryList;
		}
		public void setCardHistoryList(ArrayList<CardHistory> cardHistoryList) {
			CardHistoryList = cardHistoryList;
		}
	}
	
	private ArrayList<CardHistoryList> Data;

	public ArrayList<CardHistoryList> getData() {
		return Data;
	}

	public void setData(ArrayList<CardHistoryList> data) {
		Data = data;
	}
}
