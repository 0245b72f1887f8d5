package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 用户的身份列表
 */
public class ResponseRole extends ResponseJSON {

	private ArrayList<Role> Data;

	public ArrayList<Role> getData() {
		return Data;
	}

	public class Role {
		private int ID; // 身份ID，与 UserInfo.RelationID 对应
		private String Name; // 名称
		private String Role; // 身份说明
		private int Type; // 1 教职工，2 家长

		public int getID() {
			return ID;
		}

		public String getName() {
			return Name;
		}

		public String getRole() {
			return Role;
		}

		public int getType() {
			return Type;
		}
	}
}
