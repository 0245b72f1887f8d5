/*
 * Holds a list of CMSColumn entries, each with its own column ID, its parent's column ID, a name,
 * and a local isChosen flag.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

public class ResponseCMSColumn extends ResponseJSON{

	public class CMSColumn{
		private int ColID;
		private int ParentColID;
		private String ColName;
		/**
		 * Starts false and changes only through setChosen, so every newly created column reads as
		 * unchosen.
		 */
		private boolean isChosen=false;
		public boolean isChosen() {
			return isChosen;
		}
		public void setChosen(boolean isChosen) {
			this.isChosen = isChosen;
		}
		public int getColID() {
			return ColID;
		}
		public void setColID(int colID) {
			ColID = colID;
		}
		public int getParentColID() {
			return ParentColID;
		}
		public void setParentColID(int parentColID) {
			ParentColID = parentColID;
		}
		public String getColName() {
			return ColName;
		}
		public void setColName(String colName) {
			ColName = colName;
		}

	}

	private ArrayList<CMSColumn> Data;

	public ArrayList<CMSColumn> getData() {
		return Data;
	}

	public void setData(ArrayList<CMSColumn> data) {
		Data = data;
	}
}
