/*
 * Carries a list of CMS content items, each described by content, column and type IDs, a title and
 * short title, a publisher ID and name, two publish-time strings, a WebFile string, a summary and
 * a cover image. The outer class holds the list. CMS only stores the values that whoever fills it
 * sets, and does no parsing or checking.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

public class ResponseCMS extends ResponseJSON{

	/**
	 * Non-static inner class, so every CMS keeps a link to its ResponseCMS and needs one in order
	 * to be constructed.
	 */
	public class CMS{
		private int ContID;
		private String Title;
		private String ShortTitle;
		private int ColID;
		private int ContTypeID;
		private int PubUserID;
		private String PubUserName;
		/**
		 * PubTime and PubTimeSpan are both kept as raw strings, and nothing here parses or
		 * compares them.
		 */
		private String PubTime;
		private String PubTimeSpan;
		private String WebFile;
		/**
		 * Stored on each item rather than on the outer list, and reads as 0 when never set.
		 */
		private int TotalRecord;
		private String Summ;
		private String CoverImage;
		
		public int getContID() {
			return ContID;
		}
		public void setContID(int contID) {
			ContID = contID;
		}
		public String getTitle() {
			return Title;
		}
		public void setTitle(String title) {
			Title = title;
		}
		public String getShortTitle() {
			return ShortTitle;
		}
		public void setShortTitle(String shortTitle) {
			ShortTitle = shortTitle;
		}
		public int getColID() {
			return ColID;
		}
		public void setColID(int colID) {
			ColID = colID;
		}
		public int getContTypeID() {
			return ContTypeID;
		}
		public void setContTypeID(int contTypeID) {
			ContTypeID = contTypeID;
		}
		public int getPubUserID() {
			return PubUserID;
		}
		public void setPubUserID(int pubUserID) {
			PubUserID = pubUserID;
		}
		public String getPubUserName() {
			return PubUserName;
		}
		public void setPubUserName(String pubUserName) {
			PubUserName = pubUserName;
		}
		public String getPubTime() {
			return PubTime;
		}
		public void setPubTime(String pubTime) {
			PubTime = pubTime;
		}
		public String getPubTimeSpan() {
			return PubTimeSpan;
		}
		public void setPubTimeSpan(String pubTimeSpan) {
			PubTimeSpan = pubTimeSpan;
		}
		public String getWebFile() {
			return WebFile;
		}
		public void setWebFile(String webFile) {
			WebFile = webFile;
		}
		public int getTotalRecord() {
			return TotalRecord;
		}
		public void setTotalRecord(int totalRecord) {
			TotalRecord = totalRecord;
		}
		public String getSumm() {
			return Summ;
		}
		public void setSumm(String summ) {
			Summ = summ;
		}
		public String getCoverImage() {
			return CoverImage;
		}
		public void setCoverImage(String coverImage) {
			CoverImage = coverImage;
		}

	}

	/**
	 * Null until setData runs. getData returns this very list, not a copy.
	 */
	private ArrayList<CMS> Data;

	public ArrayList<CMS> getData() {
		return Data;
	}

	public void setData(ArrayList<CMS> data) {
		Data = data;
	}
}
