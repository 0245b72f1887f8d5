/*
 * Holds the member-list response for a department: Data is a DepartmentMemberData with two lists
 * of DepartmentMember, ChargeDeptUser and DeptUser. Both lists hold the same type, so the list an
 * entry sits in is the only thing here that separates the two groups. The nested types are
 * non-static inner classes tied to an enclosing response object, and accessors only store and
 * return references.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 部门列表只返回被邀加进来的成员
 */
public class ResponseDepartmentMember extends ResponseJSON{

	private DepartmentMemberData Data;

	public DepartmentMemberData getData() {
		return Data;
	}

	public void setData(DepartmentMemberData data) {
		Data = data;
	}


	public class DepartmentMemberData{

		private ArrayList<DepartmentMember> ChargeDeptUser;
		private ArrayList<DepartmentMember> DeptUser;

		public ArrayList<DepartmentMember> getChargeDeptUser() {
			return ChargeDeptUser;
		}
		public void setChargeDeptUser(
				ArrayList<DepartmentMember> chargeDeptUser) {
			ChargeDeptUser = chargeDeptUser;
		}
		public ArrayList<DepartmentMember> getDeptUser() {
			return DeptUser;
		}
		public void setDeptUser(ArrayList<DepartmentMember> deptUser) {
			DeptUser = deptUser;
		}

	}

	public class DepartmentMember{

		private int UserID;
		private int DeptID;
		/**
		 * InviteStatus and LeaderFlag are separate fields with separate setters, so setting one
		 * never changes the other.
		 */
		private int InviteStatus;//申请状态  0=一般成员，1=主管，-1待处理，2忽略，3=已同意，4=已拒绝
		private int LeaderFlag;//1=主管，0=一般成员
		/**
		 * Stored as any int the setter is given; no value is checked or mapped here.
		 */
		private int Status;//申请处理状态
		private String Mobile;
		private String PostName;
		private String UserCard;
		private String RealName;

		public int getUserID() {
			return UserID;
		}

		public void setUserID(int userID) {
			UserID = userID;
		}

		public int getDeptID() {
			return DeptID;
		}

		public void setDeptID(int deptID) {
			DeptID = deptID;
		}

		public int getInviteStatus() {
			return InviteStatus;
		}

		public void setInviteStatus(int inviteStatus) {
			InviteStatus = inviteStatus;
		}

		public int getLeaderFlag() {
			return LeaderFlag;
		}

		public void setLeaderFlag(int leaderFlag) {
			LeaderFlag = leaderFlag;
		}

		public int getStatus() {
			return Status;
		}

		public void setStatus(int status) {
			Status = status;
		}

		public String getUserCard() {
			return UserCard;
		}

		public void setUserCard(String userCard) {
			UserCard = userCard;
		}

		public String getMobile() {
			return Mobile;
		}

		public void setMobile(String mobile) {
			Mobile = mobile;
		}

		public String getPostName() {
			return PostName;
		}

		public void setPostName(String postName) {
			PostName = postName;
		}

		public String getRealName() {
			return RealName;
		}

		public void setRealName(String realName) {
			RealName = realName;
		}


	}
}
