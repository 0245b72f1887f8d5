/*
 * Models a response holding a single school tree: each SchoolTree node has an ID, a name, a term
 * and a Child list of further SchoolTree nodes. Child is null until set, so recursive walks must
 * treat null the same as an empty list.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

public class ResponseSchoolTree extends ResponseJSON {
	private SchoolTree Data;

	public SchoolTree getData() {
		return Data;
	}

	public void setData(SchoolTree data) {
		Data = data;
	}

	public class SchoolTree {
		/** 学校编号 */
		private int ID;
		/** 学校名称 */
		private String Name;
		/** 学期编号 */
		private int TermID;
		/** 子学校 */
		private ArrayList<SchoolTree> Child;
		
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
		public int getTermID() {
			return TermID;
		}
		public void setTermID(int termID) {
			TermID = termID;
		}
		public ArrayList<SchoolTree> getChild() {
			return Child;
		}
		public void setChild(ArrayList<SchoolTree> child) {
			Child = child;
		}
		
	}
}
