/*
 * Holds one school's menu response as a tree. The Data field holds a CookBookList, whose Dates
 * list holds CookBook entries; each CookBook carries a Date and its meals as Dinner objects, each
 * Dinner lists Food items, and each Food lists Nutriment rows. Every nested type is a non-static
 * inner class, so each instance keeps a reference to an enclosing ResponseCookBookV2, and code
 * outside must create one as outer.new CookBook(). No method computes anything: getters return the
 * stored references and setters replace them, so a list handed out is the live list, not a copy.
 */
package com.peldabex.timerecorder.po;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 手机端获取某个学校食谱接口
 */
public class ResponseCookBookV2 extends ResponseJSON {

	private CookBookList Data;

	public CookBookList getData() {
		return Data;
	}

	public void setData(CookBookList data) {
		Data = data;
	}

	/**
	 * Wraps the per-date list. Dates stays null until set, so callers walking the tree must check
	 * each level for null.
	 */
	public class CookBookList{

		private ArrayList<CookBook> Dates;

		public ArrayList<CookBook> getDates() {
			return Dates;
		}
		public void setDates(ArrayList<CookBook> dates) {
			Dates = dates;
		}

	}

	public class CookBook implements Serializable{

		/**
		 * A fixed serialVersionUID makes Java serialization match streams by this number rather
		 * than by a computed hash, so adding or removing fields does not by itself stop older
		 * streams from being read.
		 */
		private static final long serialVersionUID = 1856538410880750966L;
		private String Date;
		private ArrayList<Dinner> Setmeals;

		public String getDate() {
			return Date;
		}
		public void setDate(String date) {
			Date = date;
		}
		public ArrayList<Dinner> getSetmeals() {
			return Setmeals;
		}
		public void setSetmeals(ArrayList<Dinner> setmeals) {
			Setmeals = setmeals;
		}


	}

	/**
	 * One meal of a day, holding free-text fields beside the structured Foods list. FoodText and
	 * Foods are stored separately, so nothing here keeps one in step with the other.
	 */
	public class Dinner implements Serializable {
		private static final long serialVersionUID = 6161715090475782452L;
		private int    ID;
		private int    SchoolI;
		private String Name;   //早餐，午餐，晚餐，加餐，水果
		private String Time;
		/**
		 * IsAllSchool is an int, not a boolean like IsReadOnly, so any integer value is stored as
		 * given, and its getter keeps the int type.
		 */
		private int IsAllSchool;
		private boolean IsReadOnly;
		private String ApplyText; //申请提醒
		private String FoodText;
		private ArrayList<Food> Foods;


		public String getFoodText() {
			return FoodText;
		}
		public void setFoodText(String foodText) {
			FoodText = foodText;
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
		/**
		 * The getter name repeats the prefix because the field itself starts with Is, and
		 * bean-style tools derive the property name from this method name.
		 */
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

	/**
	 * One dish. Value here is an int, while Nutriment.Value below is a nullable Double, so the two
	 * are held at different precision.
	 */
	public class Food implements Serializable{

		private static final long serialVersionUID = 8437799305881957135L;
		private int    ID;
		private String Name;
		private int    SchoolID;
		private int    FoodCategoryID;
		private int    Value;  //热量值
		private String PicURL;
		private int    UserID;
		private String UserName;
		private String CreateTime;
		private String FoodCategoryName;
		private String SchoolName;
		private String Area;
		private int    EatCount;

		private String MaterialsPreview;

		/**
		 * Nutriments is null until set, and getNutriments hands back this same list, so adding to
		 * the returned list changes this Food.
		 */
		private ArrayList<Nutriment> Nutriments;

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

	/**
	 * 食物营养信息
	 *
	 */
	public class Nutriment implements Serializable{

		private static final long serialVersionUID = -3874712327820709995L;
		private int  ID;
		private int  FoodID;
		private int  NutrimentID;       //营养素类型编号：1热量值，32膳食纤维，33维生素A，35叶黄素，1101钙，1104钾，1106镁，1109铁，1110锰，1111锌，1112铜，1113硒，16飞一酯酸
		/**
		 * This is a boxed Double rather than a double, so an absent value stays null, and a caller
		 * unboxing it into a primitive gets a NullPointerException.
		 */
		private Double  Value;
		private String NutrimentName;//热量值，膳食纤维，维生素A，叶黄素，钙，钾，镁，铁，锰，锌，铜，硒
		private String NutrimentUnit;//Kcal, g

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

}
