/*
 * Holds a teacher's schedule response: Data is a CoursePlans carrying one Date string and a List
 * of CoursePlan entries. CoursePlans and CoursePlan are non-static inner classes, so each instance
 * is tied to an enclosing ResponseCoursePlan. Accessors only store and return references, and the
 * plan list is returned without copying.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 *老师端获取 课程表更新版
 *
 */
public class ResponseCoursePlan extends ResponseJSON{

	private CoursePlans Data;

	public CoursePlans getData() {
		return Data;
	}

	public void setData(CoursePlans data) {
		Data = data;
	}
	public class CoursePlans{
		private String Date;
		private ArrayList<CoursePlan> List;
		public String getDate() {
			return Date;
		}
		public void setDate(String date) {
			Date = date;
		}
		public ArrayList<CoursePlan> getList() {
			return List;
		}
		public void setList(ArrayList<CoursePlan> list) {
			List = list;
		}

	}

	public class CoursePlan{
		private int PlanID;
		private String PlanTypeName;  //上课-09:00  备课-09:00 注意：09:00为开始时间
		private String PlanName;
		private String DisplayDate;
		/**
		 * StartTime and EndTime are kept as strings apart from PlanTypeName, which also embeds a
		 * start time. Nothing here parses either value or keeps the two in step.
		 */
		private String StartTime;
		private String EndTime;
		/**
		 * The setter accepts any int, and values other than those the comment names are stored
		 * unchanged, so readers must handle them.
		 */
		private int    PeriodType; // 0 上课 1备课
		private int    PlanSettingID;
		private int    Status;
		public int getPlanID() {
			return PlanID;
		}
		public void setPlanID(int planID) {
			PlanID = planID;
		}
		public String getPlanTypeName() {
			return PlanTypeName;
		}
		public void setPlanTypeName(String planTypeName) {
			PlanTypeName = planTypeName;
		}
		public String getPlanName() {
			return PlanName;
		}
		public void setPlanName(String planName) {
			PlanName = planName;
		}
		public String getDisplayDate() {
			return DisplayDate;
		}
		public void setDisplayDate(String displayDate) {
			DisplayDate = displayDate;
		}
		public String getStartTime() {
			return StartTime;
		}
		public void setStartTime(String startTime) {
			StartTime = startTime;
		}
		public String getEndTime() {
			return EndTime;
		}
		public void setEndTime(String endTime) {
			EndTime = endTime;
		}
		public int getPeriodType() {
			return PeriodType;
		}
		public void setPeriodType(int periodType) {
			PeriodType = periodType;
		}
		public int getPlanSettingID() {
			return PlanSettingID;
		}
		public void setPlanSettingID(int planSettingID) {
			PlanSettingID = planSettingID;
		}
		public int getStatus() {
			return Status;
		}
		public void setStatus(int status) {
			Status = status;
		}



	}
}
