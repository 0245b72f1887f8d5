/*
 * Response type that extends ResponseJSON with a Data list of assessment items arranged as a tree.
 * Each AssessItemTree node stores its own and its parent's id and name, check and close fields,
 * creation details, and a list AssessItemList of child nodes of the same type, so the tree is
 * walked by recursing into that list. Two more fields, isChosen and num, hold selection state and
 * a count that callers change on the node.
 */
package com.peldabex.timerecorder.po;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评价选项树
 */
public class ResponseAssessItemTree extends
		ResponseJSON {
    /**
     * Gson sets this field directly by reflection, so parsing does not go through the setter.
     */
    private ArrayList<AssessItemTree> Data;

	public ArrayList<AssessItemTree> getData() {
		return Data;
	}

	public void setData(ArrayList<AssessItemTree> data) {
		Data = data;
	}

	public class AssessItemTree implements Serializable{

        /**
         * Must stay fixed for previously serialized nodes to read back.
         */
        private static final long serialVersionUID = 1954789654719152912L;

        private int SchoolAssessItemID;
        private int SchoolID;
        private String AssessItemName;
        /**
         * Parent id and name are stored on the node in addition to the nesting through
         * AssessItemList; the class does not keep the two in step.
         */
        private int ParentAssessItemID;
        private String ParentAssessItemName;
        private int CheckUserID;
        private String CheckTime;
        private int CheckStatus;
        private int IsClose;
        private String AssessItemIcon;
        private int CreateUserID;
        private String CreateTime;
        /**
         * ChildrenCount and ChildrenCountForStatusIsOne are strings, so arithmetic on them needs
         * parsing first, e.g. Integer.parseInt("3"); neither is computed from AssessItemList.
         */
        private String ChildrenCount;
        private String ChildrenCountForStatusIsOne;
        /**
         * Child nodes of the same type, so the tree can be any depth; a leaf may hold null or an
         * empty list, and a recursive walk must handle both.
         */
        private ArrayList<AssessItemTree> AssessItemList;
        private int UserCount;
        /**
         * isChosen and num are not derived from any other field; selection and counting change
         * only through setChosen and setNum.
         */
        private boolean isChosen ;
        private int num = 0;


        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public boolean isChosen() {
            return isChosen;
        }

        public void setChosen(boolean isChosen) {
            this.isChosen = isChosen;
        }

        public int getSchoolAssessItemID() {
            return SchoolAssessItemID;
        }

        public void setSchoolAssessItemID(int schoolAssessItemID) {
            SchoolAssessItemID = schoolAssessItemID;
        }

        public int getSchoolID() {
            return SchoolID;
        }

        public void setSchoolID(int schoolID) {
            SchoolID = schoolID;
        }

        public int getParentAssessItemID() {
		return ParentAssessItemID;
	}

	public void setParentAssessItemID(int parentAssessItemID) {
		ParentAssessItemID = parentAssessItemID;
	}

	public String getParentAssessItemName() {
		return ParentAssessItemName;
	}

	public void setParentAssessItemName(String parentAssessItemName) {
		ParentAssessItemName = parentAssessItemName;
	}

	public String getAssessItemName() {
			return AssessItemName;
		}

		public void setAssessItemName(String assessItemName) {
			AssessItemName = assessItemName;
		}

		public int getCheckUserID() {
			return CheckUserID;
		}

		public void setCheckUserID(int checkUserID) {
			CheckUserID = checkUserID;
		}

		public String getCheckTime() {
			return CheckTime;
		}

		public void setCheckTime(String checkTime) {
			CheckTime = checkTime;
		}

		public int getCheckStatus() {
			return CheckStatus;
		}

		public void setCheckStatus(int checkStatus) {
			CheckStatus = checkStatus;
		}

		public int getIsClose() {
			return IsClose;
		}

		public void setIsClose(int isClose) {
			IsClose = isClose;
		}

		public int getUserCount() {
			return UserCount;
		}

		public void setUserCount(int userCount) {
			UserCount = userCount;
		}

		public String getAssessItemIcon() {
			return AssessItemIcon;
		}

		public void setAssessItemIcon(String assessItemIcon) {
			AssessItemIcon = assessItemIcon;
		}

		public int getCreateUserID() {
			return CreateUserID;
		}

		public void setCreateUserID(int createUserID) {
			CreateUserID = createUserID;
		}

		public String getCreateTime() {
			return CreateTime;
		}

		public void setCreateTime(String createTime) {
			CreateTime = createTime;
		}

		public String getChildrenCount() {
			return ChildrenCount;
		}

		public void setChildrenCount(String childrenCount) {
			ChildrenCount = childrenCount;
		}

		public String getChildrenCountForStatusIsOne() {
			return ChildrenCountForStatusIsOne;
		}

		public void setChildrenCountForStatusIsOne(
				String childrenCountForStatusIsOne) {
			ChildrenCountForStatusIsOne = childrenCountForStatusIsOne;
		}

		public ArrayList<AssessItemTree> getAssessItemList() {
			return AssessItemList;
		}

		public void setAssessItemList(
				ArrayList<AssessItemTree> assessItemList) {
			AssessItemList = assessItemList;
		}
	}
}
