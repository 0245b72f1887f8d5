package com.peldabex.timerecorder.po;

/**
 * 接收者，以 JSON 列表发给服务器（receivers 参数）
 * Type: 2 用户/员工, 4 班级或部门, 6 学生
 */
public class Receiver {
	private String Name;
	private int ID;
	private String TermID;
	private String SchoolID;
	private int Type;

	public void setName(String name) {
		Name = name;
	}

	public int getId() {
		return ID;
	}

	public void setId(int id) {
		ID = id;
	}

	public String getTermID() {
		return TermID;
	}

	public void setTermID(String termID) {
		TermID = termID;
	}

	public void setSchoolID(String schoolID) {
		SchoolID = schoolID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
}
