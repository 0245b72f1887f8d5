package com.peldabex.timerecorder.po;

/**
 * 学校负责人信息
 */
public class ResponsePersonalInfo extends ResponseJSON {

	private PersonalInfo Data;

	public PersonalInfo getData() {
		return Data;
	}

	public class PersonalInfo {
		private int UserID; // 用户ID
		private String RealName; // 姓名

		public int getUserID() {
			return UserID;
		}

		public String getRealName() {
			return RealName;
		}
	}
}
