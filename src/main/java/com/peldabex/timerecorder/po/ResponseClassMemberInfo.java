/*
 * Holds one ClassMemberList with two lists, Students and Teachers, which share the ClassMember
 * type. A ClassMember keeps an ID, name, sex, birthday string, age, status, a UserCard string, job
 * type, class name and invite status. Unlike the list-based responses, Data here is a single
 * object, and it is null until set.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

public class ResponseClassMemberInfo extends ResponseJSON{
	public class ClassMember{
		private int ID;
		private String Name;
		/**
		 * Sex, Status, JobType and InviteStatus are plain ints with no checks here, so any value
		 * stored is returned exactly as given.
		 */
		private int Sex;
		/**
		 * Birthday is a string and Age is a separate int. Nothing here derives one from the other,
		 * so the two can disagree.
		 */
		private String Birthday;
		private int Age;
		private int Status;
		private String UserCard;
		private int JobType;
		private String ClassName;
		private int InviteStatus;
		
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
		public int getSex() {
			return Sex;
		}
		public void setSex(int sex) {
			Sex = sex;
		}
		public String getBirthday() {
			return Birthday;
		}
		public void setBirthday(String birthday) {
			Birthday = birthday;
		}
		public int getAge() {
			return Age;
		}
		public void setAge(int age) {
			Age = age;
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
		public int getJobType() {
			return JobType;
		}
		public void setJobType(int jobType) {
			JobType = jobType;
		}
		public String getClassName() {
			return ClassName;
		}
		public void setClassName(String className) {
			ClassName = className;
		}
		public int getInviteStatus() {
			return InviteStatus;
		}
		public void setInviteStatus(int inviteStatus) {
			InviteStatus = inviteStatus;
		}
		
	}
	
	public class ClassMemberList{
		/**
		 * Both lists use the ClassMember type and start null, so a caller must check each one
		 * before iterating.
		 */
		private ArrayList<ClassMember> Students;
		private ArrayList<ClassMember> Teachers;
		
		public ArrayList<ClassMember> getStudents() {
			return Students;
		}
		public void setStudents(ArrayList<ClassMember> students) {
			Students = students;
		}
		public ArrayList<ClassMember> getTeachers() {
			return Teachers;
		}
		public void setTeachers(ArrayList<ClassMember> teachers) {
			Teachers = teachers;
		}
	}
	
	private ClassMemberList Data;

	public ClassMemberList getData() {
		return Data;
	}

	public void setData(ClassMemberList data) {
		Data = data;
	}
}
