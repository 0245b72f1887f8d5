package com.peldabex.timerecorder.po;

import java.io.Serializable;

/**
 * 评语星级（时间轴 StarList 的元素）
 * Serializable, because a TimeLine holding a StarList is passed on in an Intent.
 */
public class AssessStar implements Serializable {

	private static final long serialVersionUID = 1L;
	private String Title; // 评价项名称
	private int Level; // 星级

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getLevel() {
		return Level;
	}

	public void setLevel(int level) {
		Level = level;
	}
}
