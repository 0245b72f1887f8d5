/*
 * Holds a user's profile: real name, roles and privileges as int arrays, identity type, school,
 * term and class, machine ID, and the children linked to the user. Children appear twice, directly
 * in Children and nested under Family, both as lists of the inner Child class. The profile keeps
 * school, term, class and child IDs as Strings, while Child keeps the same kinds of IDs as ints,
 * so matching a child against the profile needs a conversion. Accessors store and return values as
 * given.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

public class UserInfo {
	/* 角色数组 */
	private int[] Roles;
	/* 孩子列表 */
	private ArrayList<Child> Children;
	/* 操作者姓名 */
	private String RealName;
	/* 关系 */
	private String Relation;
	private String ChargeUserID;
	/* 操作者ID */
	private int UserID;
	/* 身份类型 */
	private int IdentityType;
	/*学校名称*/
	private String SchoolName;
	
	/**
	 * The field shares its name with the inner class Family; inside UserInfo, a bare Family in an
	 * expression means this field, while in a type position it names the class.
	 */
	private Family Family;
	/*学校ID*/
	private String SchoolID;
	/*学期ID*/
	private String TermID;
	/*班级ID*/
	private String ClassID;
	/**第一次激活*/
	private boolean FirstActive;
	/**机器码*/
	private String MachineID;
	/** 与孩子关系 */
	private int RelationID;
	
	/*家庭*/
	private String FamilyID;
	/*孩子姓名*/
	private String ChildrenName;
	/*孩子ID*/
	private String ChildrenID;
	/**等级*/
	private String rank;
	/**考级类型*/
	private String kind;

	public int getRelationID() {
		return RelationID;
	}
	public void setRelationID(int relationID) {
		RelationID = relationID;
	}
	public boolean isFirstActive() {
		return FirstActive;
	}
	public void setFirstActive(boolean firstActive) {
		FirstActive = firstActive;
	}
	public Family getFamily() {
		return Family;
	}
	public void setFamily(Family family) {
		Family = family;
	}
	public String getChildrenName() {
		return ChildrenName;
	}
	public void setChildrenName(String childrenName) {
		ChildrenName = childrenName;
	}
	public String getFamilyID() {
		return FamilyID;
	}
	public void setFamilyID(String familyID) {
		FamilyID = familyID;
	}
	public String getChildrenID() {
		return ChildrenID;
	}
	public void setChildrenID(String childrenID) {
		ChildrenID = childrenID;
	}
	public String getClassID() {
		return ClassID;
	}
	public void setClassID(String classID) {
		ClassID = classID;
	}
	public String getMachineID() {
		return MachineID;
	}
	public void setMachineID(String machineID) {
		MachineID = machineID;
	}
	public String getSchoolID() {
		return SchoolID;
	}
	public void setSchoolID(String schoolID) {
		SchoolID = schoolID;
	}
	public String getTermID() {
		return TermID;
	}
	public void setTermID(String termID) {
		TermID = termID;
	}
	public String getSchoolName() {
		return SchoolName;
	}
	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}
	
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	/**
	 * Returns the array itself, not a copy, so writing into it changes this profile's roles;
	 * getPrivs does the same with Privs.
	 */
	public int[] getRoles() {
		return Roles;
	}
	/**
	 * Returns the stored list, null until setChildren; it is separate from the Children list
	 * inside Family, and neither is kept in sync with the other.
	 */
	public ArrayList<Child> getChildren() {
		return Children;
	}
	public void setChildren(ArrayList<Child> childs) {
		Children= childs;
	}
	public void setRoles(int[] roles) {
		Roles = roles;
	}
	/**
	 * Privs is declared after these accessors, which Java allows for fields; it is null until
	 * setPrivs is called.
	 */
	public int[] getPrivs() {
		return Privs;
	}
	public void setPrivs(int[] privs) {
		Privs = privs;
	}
	/* 权限 */
	private int[] Privs;

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getRelation() {
		return Relation;
	}

	public void setRelation(String relation) {
		Relation = relation;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getChargeUserID() {
		return ChargeUserID;
	}

	public void setChargeUserID(String chargeUserID) {
		ChargeUserID = chargeUserID;
	}

	public int getIdentityType() {
		return IdentityType;
	}

	public void setIdentityType(int identityType) {
		IdentityType = identityType;
	}

	/**
	 * Inner, non-static class: a Family can only be created through an existing UserInfo, as
	 * info.new Family().
	 */
	public class Family {
		private ArrayList<Child> Children;

		public ArrayList<Child> getChildren() {
			return Children;
		}

		public void setChildren(ArrayList<Child> children) {
			Children = children;
		}
		
		
	}
	
	/**
	 * Fields have package access, so classes in this package can read and write them directly as
	 * well as through the accessors; like Family, creating a Child needs an enclosing UserInfo.
	 */
	public class Child {
		/* 孩子姓名 */
		String ChildrenName;
		/* 孩子ID */
		int ChildrenID;
		/*学校ID*/
		int SchoolID;
		/*学期ID*/
		int TermID;
		/*班级ID*/
		int ClassID;
		/** 与孩子关系 */
		String Relation;

		public int getChildrenID() {
			return ChildrenID;
		}

		public void setChildrenID(int childrenID) {
			ChildrenID = childrenID;
		}

		public String getChildrenName() {
			return ChildrenName;
		}

		public void setChildrenName(String childrenName) {
			ChildrenName = childrenName;
		}
		public String getRelation() {
			return Relation;
		}

		public void setRelation(String relation) {
			Relation = relation;
		}
		public int getSchoolID() {
			return SchoolID;
		}

		public void setSchoolID(int schoolID) {
			SchoolID = schoolID;
		}

		public int getClassID() {
			return ClassID;
		}

		public void setClassID(int classID) {
			ClassID = classID;
		}

		public int getTermID() {
			return TermID;
		}

		public void setTermID(int termID) {
			TermID = termID;
		}

	}

}
