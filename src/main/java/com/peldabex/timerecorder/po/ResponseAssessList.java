/*
 * Holds a list of AssessStar entries, each carrying item and parent-item IDs and names, a star
 * level and a parent star level, a remark ID, an icon string and two counts. The outer object owns
 * the list through getData and setData. AssessStar is a plain holder with one getter and one
 * setter per field and no logic of its own.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

public class ResponseAssessList extends ResponseJSON{
	/**
	 * Non-static inner class, so each instance carries a reference to a ResponseAssessList and
	 * must be created through one, as in list.new AssessStar(). Its int fields read 0 and its
	 * String fields read null until they are set.
	 */
	public class AssessStar{
		private int StarID;
		private int AssessItemID;
		private String AssessItemName;
		private int ParentAssessItemID;
		private String ParentAssessItemName;
		private int StarLevel;
		private int ParentStarLevel;
		private int RemarkID;
		private String AssessItemIcon;
		private int UserCount;
		private int AssessStarCount;
		
		public int getStarID() {
			return StarID;
		}
		public void setStarID(int starID) {
			StarID = starID;
		}
		public int getAssessItemID() {
			return AssessItemID;
		}
		public void setAssessItemID(int assessItemID) {
			AssessItemID = assessItemID;
		}
		public String getAssessItemName() {
			return AssessItemName;
		}
		public void setAssessItemName(String assessItemName) {
			AssessItemName = assessItemName;
		}
		public int getParentAssessItemID() {
			return ParentAssessItemID;
		}
		public void setParentAssessItemID(int parentAssessItemID) {
			ParentAssessItemID = parentAssessItemID;
		}
		public String getParentAssessItemName() {
			return ParentAssessItemName;
		}
		public void setParentAssessItemName(String parentAssessItemName) {
			ParentAssessItemName = parentAssessItemName;
		}
		public int getStarLevel() {
			return StarLevel;
		}
		public void setStarLevel(int starLevel) {
			StarLevel = starLevel;
		}
		public int getParentStarLevel() {
			return ParentStarLevel;
		}
		public void setParentStarLevel(int parentStarLevel) {
			ParentStarLevel = parentStarLevel;
		}
		public int getRemarkID() {
			return RemarkID;
		}
		public void setRemarkID(int remarkID) {
			RemarkID = remarkID;
		}
		public String getAssessItemIcon() {
			return AssessItemIcon;
		}
		public void setAssessItemIcon(String assessItemIcon) {
			AssessItemIcon = assessItemIcon;
		}
		public int getUserCount() {
			return UserCount;
		}
		public void setUserCount(int userCount) {
			UserCount = userCount;
		}
		public int getAssessStarCount() {
			return AssessStarCount;
		}
		public void setAssessStarCount(int assessStarCount) {
			AssessStarCount = assessStarCount;
		}
	}
	
	/**
	 * Null until setData runs. getData hands back this same list rather than a copy, so a caller's
	 * edits change the stored data.
	 */
	private ArrayList<AssessStar> Data;

	public ArrayList<AssessStar> getData() {
		return Data;
	}

	public void setData(ArrayList<AssessStar> data) {
		Data = data;
	}
}
