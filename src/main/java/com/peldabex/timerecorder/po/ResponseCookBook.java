/*
 * Models a dated menu. Data is a CookBook with a date string and a list of Dinner entries; each
 * Dinner lists Food entries, and each Food lists its Nutriment entries. The four nested types
 * implement Serializable with fixed serialVersionUID values, so their serialized form stays
 * readable as long as those IDs are unchanged. They are non-static inner classes, so each holds a
 * reference to the enclosing ResponseCookBook, and serializing any of them also writes that
 * enclosing object. No method validates or computes anything; the accessors just store and return
 * references.
 */
package com.peldabex.timerecorder.po;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseCookBook extends ResponseJSON{

	public class Nutriment implements Serializable
	{
		/**
		 * Fixed UID. Changing it makes previously serialized Nutriment objects fail to load with
		 * InvalidClassException.
		 */
		private static final long serialVersionUID = -3874712327820709995L;
		private int ID;
		private int FoodID;
		private int NutrimentID;
		/**
		 * Boxed Double, so Value can be null. Unboxing it, as in double v = n.getValue(), throws
		 * NullPointerException when it is unset.
		 */
		private Double Value;
		private String NutrimentName;
		private String NutrimentUnit;
		
		public int getID() {
			return ID;
		}
		public void setID(int iD) {
			ID = iD;
		}
		public int getFoodID() {
			return FoodID;
		}
		public void setFoodID(int foodID) {
			FoodID = foodID;
		}
		public int getNutrimentID() {
			return NutrimentID;
		}
		public void setNutrimentID(int nutrimentID) {
			NutrimentID = nutrimentID;
		}
		public Double getValue() {
			return Value;
		}
		public void setValue(Double value) {
			Value = value;
		}
		public String getNutrimentName() {
			return NutrimentName;
		}
		public void setNutrimentName(String nutrimentName) {
			NutrimentName = nutrimentName;
		}
		public String getNutrimentUnit() {
			return NutrimentUnit;
		}
		public void setNutrimentUnit(String nutrimentUnit) {
			NutrimentUnit = nutrimentUnit;
		}

	}

	public class Food implements Serializable
	{
		/**
		 * Fixed UID for Food. Keep it the same so that existing serialized Food data still
		 * deserializes.
		 */
		private static final long serialVersionUID = 8437799305881957135L;
		private int ID;
		private String Name;
		private int SchoolID;
		private int FoodCategoryID;
		/**
		 * This Value is an int, while Nutriment's Value is a Double. They are separate fields with
		 * no conversion between them.
		 */
		private int Value;
		private int EatCount;
		private int UserID;
		private String UserName;
		private String CreateTime;
		private String FoodCategoryName;
		private String PicURL;
		private String SchoolName;
		private String Area;
		/**
		 * Each Food owns its Nutriment list. The getter returns the stored list itself, so changes
		 * made through it affect this Food.
		 */
		private ArrayList<Nutriment> Nutriments;
		private String MaterialsPreview;
		public ArrayList<Nutriment> getNutriments() {
			return Nutriments;
		}
		public void setNutriments(ArrayList<Nutriment> nutriments) {
			Nutriments = nutriments;
		}
		public int getID() {
			return ID;
		}
		public void setID(int iD) {
			ID = iD;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public int getSchoolID() {
			return SchoolID;
		}
		public void setSchoolID(int schoolID) {
			SchoolID = schoolID;
		}
		public int getFoodCategoryID() {
			return FoodCategoryID;
		}
		public void setFoodCategoryID(int foodCategoryID) {
			FoodCategoryID = foodCategoryID;
		}
		public int getValue() {
			return Value;
		}
		public void setValue(int value) {
			Value = value;
		}
		public String getPicURL() {
			return PicURL;
		}
		public void setPicURL(String picURL) {
			PicURL = picURL;
		}
		public int getUserID() {
			return UserID;
		}
		public void setUserID(int userID) {
			UserID = userID;
		}
		public String getUserName() {
			return UserName;
		}
		public void setUserName(String userName) {
			UserName = userName;
		}
		public String getCreateTime() {
			return CreateTime;
		}
		public void setCreateTime(String createTime) {
			CreateTime = createTime;
		}
		public String getFoodCategoryName() {
			return FoodCategoryName;
		}
		public void setFoodCategoryName(String foodCategoryName) {
			FoodCategoryName = foodCategoryName;
		}
		
		public String getSchoolName() {
			return SchoolName;
		}
		public void setSchoolName(String schoolName) {
			SchoolName = schoolName;
		}
		public String getArea() {
			return Area;
		}
		public void setArea(String area) {
			Area = area;
		}
		public int getEatCount() {
			return EatCount;
		}
		public void setEatCount(int eatCount) {
			EatCount = eatCount;
		}
		public String getMaterialsPreview() {
			return MaterialsPreview;
		}
		public void setMaterialsPreview(String materialsPreview) {
			MaterialsPreview = materialsPreview;
		}
	}

	public class Dinner implements Serializable
	{
		/**
		 * Fixed UID for Dinner, kept for the same compatibility reason as the other nested types.
		 */
		private static final long serialVersionUID = 6161715090475782452L;
		private int ID;
		private String Name;
		private String Time;
		/**
		 * SchoolI and IsAllSchool are ints with no checks here. IsAllSchool is not a boolean, so
		 * callers compare its value rather than test it directly.
		 */
		private int SchoolI;
		private int IsAllSchool;
		/**
		 * Defaults to false. Its getter is named isIsReadOnly, matching the field name as written.
		 */
		private boolean IsReadOnly;
		private String ApplyText;
		/**
		 * Null until setFoods runs, so iterating getFoods() without a check throws
		 * NullPointerException.
		 */
		private ArrayList<Food> Foods;
		
		public int getID() {
			return ID;
		}
		public void setID(int iD) {
			ID = iD;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public String getTime() {
			return Time;
		}
		public void setTime(String time) {
			Time = time;
		}
		public int getSchoolI() {
			return SchoolI;
		}
		public void setSchoolI(int schoolI) {
			SchoolI = schoolI;
		}
		public int getIsAllSchool() {
			return IsAllSchool;
		}
		public void setIsAllSchool(int isAllSchool) {
			IsAllSchool = isAllSchool;
		}
		public boolean isIsReadOnly() {
			return IsReadOnly;
		}
		public void setIsReadOnly(boolean isReadOnly) {
			IsReadOnly = isReadOnly;
		}
		public String getApplyText() {
			return ApplyText;
		}
		public void setApplyText(String applyText) {
			ApplyText = applyText;
		}
		public ArrayList<Food> getFoods() {
			return Foods;
		}
		public void setFoods(ArrayList<Food> foods) {
			Foods = foods;
		}
	}

	public class CookBook implements Serializable
	{
		/**
		 * Fixed UID for CookBook. Serializing a CookBook pulls in every Dinner, Food and Nutriment
		 * beneath it, each through its own Serializable class.
		 */
		private static final long serialVersionUID = 1856538410880750966L;
		/**
		 * Date is kept as a raw string. List is a field name, not java.util.List, and holds the
		 * day's Dinner entries.
		 */
		private String Date;
		private ArrayList<Dinner> List;
		public String getDate() {
			return Date;
		}
		public void setDate(String date) {
			Date = date;
		}
		public ArrayList<Dinner> getList() {
			return List;
		}
		public void setList(ArrayList<Dinner> list) {
			List = list;
		}


	}

	/**
	 * A single CookBook rather than a list, and null until setData runs.
	 */
	private CookBook Data;

	public CookBook getData() {
		return Data;
	}

	public void setData(CookBook data) {
		Data = data;
	}
}
