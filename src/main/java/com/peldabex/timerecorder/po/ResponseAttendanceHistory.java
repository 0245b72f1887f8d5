package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 各班考勤统计（按年级分组显示）
 */
public class ResponseAttendanceHistory extends ResponseJSON {

	private ArrayList<AttendanceHistory> Data;

	public ArrayList<AttendanceHistory> getData() {
		return Data;
	}

	/**
	 * 一个班级某天的考勤
	 */
	public class AttendanceHistory {
		private int GradeID; // 年级ID
		private String GradeName; // 年级名称
		private int ClassID; // 班级ID
		private String ClassName; // 班级名称
		private int TermID; // 学期ID
		private int StudentCount; // 学生人数
		private int UnCardCount; // 未打卡人数
		private String UnCardMessage; // 缺席说明

		public int getGradeID() {
			return GradeID;
		}

		public String getGradeName() {
			return GradeName;
		}

		public int getClassID() {
			return ClassID;
		}

		public String getClassName() {
			return ClassName;
		}

		public int getTermID() {
			return TermID;
		}

		public int getStudentCount() {
			return StudentCount;
		}

		public int getUnCardCount() {
			return UnCardCount;
		}

		public String getUnCardMessage() {
			return UnCardMessage;
		}
	}
}
