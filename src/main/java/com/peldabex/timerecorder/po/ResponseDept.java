/*
 * Holds a response listing departments with their staff: Data is a list of Dept, each carrying its
 * id, name, counts and a Users list of DepartmentUser. Field names use underscores and the
 * accessor names follow them, so getDept_ID exists on both Dept and DepartmentUser. Accessors only
 * store and return references.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 获取部门及人员信息
 */
public class ResponseDept extends ResponseJSON {

	private ArrayList<Dept> Data;

	public ArrayList<Dept> getData() {
		return Data;
	}

	public void setData(ArrayList<Dept> data) {
		Data = data;
	}

	public class Dept{
		private int Dept_ID;
		private String School_Dept_Name;
		private int InviteCount;
		/**
		 * Staff_Counts and InviteCount are stored as sent, not computed from Users, so they can
		 * differ from Users.size().
		 */
		private int Staff_Counts; //该部门的员工数量

		private ArrayList<DepartmentUser> Users;

		public int getStaff_Counts() {
			return Staff_Counts;
		}

		public void setStaff_Counts(int staff_Counts) {
			Staff_Counts = staff_Counts;
		}

		public int getInviteCount() {
			return InviteCount;
		}

		public void setInviteCount(int inviteCount) {
			InviteCount = inviteCount;
		}

		public ArrayList<DepartmentUser> getUsers() {
			return Users;
		}

		public void setUsers(ArrayList<DepartmentUser> users) {
			Users = users;
		}

		public int getDept_ID() {
			return Dept_ID;
		}

		public void setDept_ID(int dept_ID) {
			Dept_ID = dept_ID;
		}

		public String getSchool_Dept_Name() {
			return School_Dept_Name;
		}

		public void setSchool_Dept_Name(String school_Dept_Name) {
			School_Dept_Name = school_Dept_Name;
		}

	}

	public class DepartmentUser{
		private int User_ID;
		/**
		 * Each user repeats its department id, and nothing here checks it against the enclosing
		 * Dept's Dept_ID.
		 */
		private int Dept_ID;
		private String Post_Name;
		private String Real_Name;

		public String getPost_Name() {
			return Post_Name;
		}

		public void setPost_Name(String post_Name) {
			Post_Name = post_Name;
		}

		public String getReal_Name() {
			return Real_Name;
		}

		public void setReal_Name(String real_Name) {
			Real_Name = real_Name;
		}

		public int getUser_ID() {
			return User_ID;
		}

		public void setUser_ID(int user_ID) {
			User_ID = user_ID;
		}

		public int getDept_ID() {
			return Dept_ID;
		}

		public void setDept_ID(int dept_ID) {
			Dept_ID = dept_ID;
		}
	}



}
