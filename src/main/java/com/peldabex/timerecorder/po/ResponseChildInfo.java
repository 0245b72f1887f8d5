package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 学生资料
 */
public class ResponseChildInfo extends ResponseJSON {

	private ChildInfo Data;

	public ChildInfo getData() {
		return Data;
	}

	public class ChildInfo {
		private String RealName; // 姓名
		private String NickName; // 小名
		private int Sex; // 1 男，其他 女
		private String Birthday; // "/Date(ms)/"
		private String EntryDate; // 入园日期 "/Date(ms)/"
		private String SchoolName; // 学校
		private String SchoolClassName; // 班级
		private ArrayList<ParentInfo> ParentList; // 家长

		public String getRealName() {
			return RealName;
		}

		public String getNickName() {
			return NickName;
		}

		public int getSex() {
			return Sex;
		}

		public String getBirthday() {
			return Birthday;
		}

		public String getEntryDate() {
			return EntryDate;
		}

		public String getSchoolName() {
			return SchoolName;
		}

		public String getSchoolClassName() {
			return SchoolClassName;
		}

		public ArrayList<ParentInfo> getParentList() {
			return ParentList;
		}

		public class ParentInfo {
			private int UserID; // 家长ID（头像）
			private String RealName;
			private String Kinship; // 关系，如 爸爸、妈妈
			private String Mobile;

			public int getUserID() {
				return UserID;
			}

			public String getRealName() {
				return RealName;
			}

			public String getKinship() {
				return Kinship;
			}

			public String getMobile() {
				return Mobile;
			}
		}
	}
}
