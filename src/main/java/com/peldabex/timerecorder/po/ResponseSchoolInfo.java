package com.peldabex.timerecorder.po;

/**
 * 学校信息
 */
public class ResponseSchoolInfo extends ResponseJSON {

	private SchoolInfo Data;

	public SchoolInfo getData() {
		return Data;
	}

	public class SchoolInfo {
		private String SchoolName; // 学校名称
		private String Intro; // 简介
		private String KindText; // 学校类别
		private String Tel; // 电话
		private String Fax; // 传真
		private String CreateTime; // 建校时间 "/Date(ms)/"
		private String Email;
		private String ProvinceName;
		private String CityName;
		private String AreaName;
		private String Addr; // 详细地址

		public String getSchoolName() {
			return SchoolName;
		}

		public String getIntro() {
			return Intro;
		}

		public String getKindText() {
			return KindText;
		}

		public String getTel() {
			return Tel;
		}

		public String getFax() {
			return Fax;
		}

		public String getCreateTime() {
			return CreateTime;
		}

		public String getEmail() {
			return Email;
		}

		public String getProvinceName() {
			return ProvinceName;
		}

		public String getCityName() {
			return CityName;
		}

		public String getAreaName() {
			return AreaName;
		}

		public String getAddr() {
			return Addr;
		}
	}
}
