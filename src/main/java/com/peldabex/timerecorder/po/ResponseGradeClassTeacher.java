/*
 * Holds a school's grade, class and teacher tree: Data lists Grade objects, each Grade lists its
 * Class objects in Classs, and each Class lists its Teacher objects. Ids are repeated down the
 * tree, with TermID and GradeID on both Grade and Class and ClassID on Teacher, but nothing here
 * checks that a child's ids match its parent's. All three types are non-static inner classes of
 * the response. Accessors only store and return references, so returned lists are the live lists.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 教师信息对象启用更新获取年级班级老师
 */
public class ResponseGradeClassTeacher extends ResponseJSON{

	private ArrayList<Grade> Data;

	public ArrayList<Grade> getData() {
		return Data;
	}

	public void setData(ArrayList<Grade> data) {
		Data = data;
	}
	public class Grade{

		private int GradeID;
		private String GradeName;
		private int SchoolID;
		private int TermID;
		/**
		 * ClassCount is stored as sent, not derived from Classs, so it can differ from
		 * Classs.size().
		 */
		private int ClassCount;
		/**
		 * DisplayOrder is only stored, and neither the Data list nor the Classs list is sorted by
		 * it here.
		 */
		private int DisplayOrder;
		private ArrayList<Class> Classs;

		public int getGradeID() {
			return GradeID;
		}
		public void setGradeID(int gradeID) {
			GradeID = gradeID;
		}
		public String getGradeName() {
			return GradeName;
		}
		public void setGradeName(String gradeName) {
			GradeName = gradeName;
		}
		public int getSchoolID() {
			return SchoolID;
		}
		public void setSchoolID(int schoolID) {
			SchoolID = schoolID;
		}
		public int getTermID() {
			return TermID;
		}
		public void setTermID(int termID) {
			TermID = termID;
		}
		public int getClassCount() {
			return ClassCount;
		}
		public void setClassCount(int classCount) {
			ClassCount = classCount;
		}
		public int getDisplayOrder() {
			return DisplayOrder;
		}
		public void setDisplayOrder(int displayOrder) {
			DisplayOrder = displayOrder;
		}
		public ArrayList<Class> getClasss() {
			return Classs;
		}
		public void setClasss(ArrayList<Class> classs) {
			Classs = classs;
		}




	}

	/**
	 * Inside ResponseGradeClassTeacher the simple name Class means this inner class, so
	 * java.lang.Class must be written with its full name anywhere in this outer class.
	 */
	public class Class{

		private int ClassID;
		private int TermID;
		private String ClassName;
		private int GradeID;
		/**
		 * StudentCount, ActiveCount and InviteCount are separate stored counts, and none is
		 * computed from another or from Teachers.
		 */
		private int StudentCount;
		private int ActiveCount;
		private int DisplayOrder;
		private int InviteCount;
		private ArrayList<Teacher> Teachers;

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
		public String getClassName() {
			return ClassName;
		}
		public void setClassName(String className) {
			ClassName = className;
		}
		public int getGradeID() {
			return GradeID;
		}
		public void setGradeID(int gradeID) {
			GradeID = gradeID;
		}
		public int getStudentCount() {
			return StudentCount;
		}
		public void setStudentCount(int studentCount) {
			StudentCount = studentCount;
		}
		public int getActiveCount() {
			return ActiveCount;
		}
		public void setActiveCount(int activeCount) {
			ActiveCount = activeCount;
		}
		public int getDisplayOrder() {
			return DisplayOrder;
		}
		public void setDisplayOrder(int displayOrder) {
			DisplayOrder = displayOrder;
		}
		public int getInviteCount() {
			return InviteCount;
		}
		public void setInviteCount(int inviteCount) {
			InviteCount = inviteCount;
		}
		public ArrayList<Teacher> getTeachers() {
			return Teachers;
		}
		public void setTeachers(ArrayList<Teacher> teachers) {
			Teachers = teachers;
		}


	}

	public class Teacher{
		private int TeacherID;
		private String RealName;
		/**
		 * HeadImage is stored as a plain string and is not loaded or checked here.
		 */
		private String HeadImage;
		private int ClassID;
		public int getTeacherID() {
			return TeacherID;
		}
		public void setTeacherID(int teacherID) {
			TeacherID = teacherID;
		}
		public String getRealName() {
			return RealName;
		}
		public void setRealName(String realName) {
			RealName = realName;
		}
		public String getHeadImage() {
			return HeadImage;
		}
		public void setHeadImage(String headImage) {
			HeadImage = headImage;
		}
		public int getClassID() {
			return ClassID;
		}
		public void setClassID(int classID) {
			ClassID = classID;
		}


	}
}
