/*
 * Response type that extends ResponseJSON with a Data list of per-child assessment summaries:
 * child id and name, overall star level, how many assessments were made, and a percentage.
 * AssessInfo is an inner class, so constructing one needs an enclosing ResponseAssessInfo.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 孩子评价汇总信息
 */
public class ResponseAssessInfo extends ResponseJSON {
	private ArrayList<AssessInfo> Data;

	public ArrayList<AssessInfo> getData() {
		return Data;
	}

	public void setData(ArrayList<AssessInfo> data) {
		Data = data;
	}

	public class AssessInfo {
		private int ChildrenID; // 孩子ID
		private String RealName; // 孩子姓名
		private int StarLevel; // 总评价星级
		private int AssessCount; // 评价次数
		/**
		 * A double with no scale fixed here, so whether 85 or 0.85 stands for 85% depends on the
		 * value stored.
		 */
		private double TotalAssessPercentage; // 总评价超过百分比

		public int getChildrenID() {
			return ChildrenID;
		}

		public void setChildrenID(int childrenID) {
			ChildrenID = childrenID;
		}

		public String getRealName() {
			return RealName;
		}

		public void setRealName(String realName) {
			RealName = realName;
		}

		public int getStarLevel() {
			return StarLevel;
		}

		public void setStarLevel(int starLevel) {
			StarLevel = starLevel;
		}

		public int getAssessCount() {
			return AssessCount;
		}

		public void setAssessCount(int assessCount) {
			AssessCount = assessCount;
		}

		public double getTotalAssessPercentage() {
			return TotalAssessPercentage;
		}

		public void setTotalAssessPercentage(double totalAssessPercentage) {
			TotalAssessPercentage = totalAssessPercentage;
		}
	}
}
