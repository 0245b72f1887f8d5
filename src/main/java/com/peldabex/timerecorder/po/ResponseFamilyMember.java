/*
 * Holds a family's member list: Data is a FamilyMemberInfo with the family's id, name and address
 * plus three lists for children, lineal relatives and other relatives. The member classes share a
 * base FamilyMember holding UserID, RealName and Status, and the lineal and other kinds add their
 * own kinship and invite fields. All member types are inner classes of FamilyMemberInfo, which is
 * itself an inner class of the response. Creating one from outside therefore needs both enclosing
 * instances, as response.new FamilyMemberInfo() and then info.new FamilyMemberChild().
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 获取家庭成员接口
 *
 */
public class ResponseFamilyMember extends ResponseJSON{

	private FamilyMemberInfo Data;

	public FamilyMemberInfo getData() {
		return Data;
	}

	public void setData(FamilyMemberInfo data) {
		Data = data;
	}


	public class FamilyMemberInfo{
		private int FamilyID;
		private String FamilyName;
		private String FamilyAddr;
		private ArrayList<FamilyMemberChild> ChildrenList; //孩子
		private ArrayList<FamilyMemberLineal> LinealMemberList; //直系亲属
		private ArrayList<FamilyMemberOther> OtherMemberList;  //其他亲属

		public int getFamilyID() {
			return FamilyID;
		}
		public void setFamilyID(int familyID) {
			FamilyID = familyID;
		}
		public String getFamilyName() {
			return FamilyName;
		}
		public void setFamilyName(String familyName) {
			FamilyName = familyName;
		}
		public String getFamilyAddr() {
			return FamilyAddr;
		}
		public void setFamilyAddr(String familyAddr) {
			FamilyAddr = familyAddr;
		}
		public ArrayList<FamilyMemberChild> getChildrenList() {
			return ChildrenList;
		}
		public void setChildrenList(
				ArrayList<FamilyMemberChild> childrenList) {
			ChildrenList = childrenList;
		}
		public ArrayList<FamilyMemberLineal> getLinealMemberList() {
			return LinealMemberList;
		}
		public void setLinealMemberList(
				ArrayList<FamilyMemberLineal> linealMemberList) {
			LinealMemberList = linealMemberList;
		}
		public ArrayList<FamilyMemberOther> getOtherMemberList() {
			return OtherMemberList;
		}
		public void setOtherMemberList(
				ArrayList<FamilyMemberOther> otherMemberList) {
			OtherMemberList = otherMemberList;
		}

		/**
		 * Base for the three member kinds. Because each list is typed by a subclass, a plain
		 * FamilyMember that is none of them cannot be placed in any list.
		 */
		public class FamilyMember{
			private int UserID;
			private String RealName;
			private int Status;

			public int getUserID() {
				return UserID;
			}

			public void setUserID(int userID) {
				UserID = userID;
			}

			public String getRealName() {
				return RealName;
			}

			public void setRealName(String realName) {
				RealName = realName;
			}

			public int getStatus() {
				return Status;
			}

			public void setStatus(int status) {
				Status = status;
			}


		}
		/**
		 * Adds no fields, so a child carries only the base UserID, RealName and Status, without
		 * kinship or invite state.
		 */
		public class FamilyMemberChild extends FamilyMember{

		}

		public class FamilyMemberLineal extends FamilyMember{
			private int FamilyPrivID;
			private String Kinship; //夫妻,其他,关系亲属
			private int InviteStatus; //邀请状态  0=直系亲属，1=其他，-1待处理，2忽略，3=已同意，4=已拒绝
			public int getInviteStatus() {
				return InviteStatus;
			}
			public void setInviteStatus(int inviteStatus) {
				InviteStatus = inviteStatus;
			}
			public String getKinship() {
				return Kinship;
			}
			public void setKinship(String kinship) {
				Kinship = kinship;
			}
			public int getFamilyPrivID() {
				return FamilyPrivID;
			}
			public void setFamilyPrivID(int familyPrivID) {
				FamilyPrivID = familyPrivID;
			}
		}

		/**
		 * Declares its own Kinship and InviteStatus rather than inheriting them from
		 * FamilyMemberLineal, so it has no FamilyPrivID.
		 */
		public class FamilyMemberOther extends FamilyMember{
			private String Kinship; //夫妻,其他,关系亲属
			private int InviteStatus; //邀请状态  0=直系亲属，1=其他，-1待处理，2忽略，3=已同意，4=已拒绝
			public int getInviteStatus() {
				return InviteStatus;
			}
			public void setInviteStatus(int inviteStatus) {
				InviteStatus = inviteStatus;
			}
			public String getKinship() {
				return Kinship;
			}
			public void setKinship(String kinship) {
				Kinship = kinship;
			}


		}

	}
}
