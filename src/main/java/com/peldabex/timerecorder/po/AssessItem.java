/*
 * Serializable value holder for one rated assessment option: the option id, its star level and the
 * name of its parent item, each read and written through plain getters and setters with no checks
 * on the star value.
 */
package com.peldabex.timerecorder.po;

import java.io.Serializable;

/**
 * 评价选项
 */
public class AssessItem implements Serializable{

    private static final long serialVersionUID = 7711242347905337526L;
    private int AssessItemID; // 评价选项ID
    private int StarLevel; // 星级
    private String parentItemName;

    public String getParentItemName() {
        return parentItemName;
    }

    public void setParentItemName(String parentItemName) {
        this.parentItemName = parentItemName;
    }

    public int getAssessItemID() {
        return AssessItemID;
    }

    public void setAssessItemID(int assessItemID) {
        AssessItemID = assessItemID;
    }

    public int getStarLevel() {
        return StarLevel;
    }

    public void setStarLevel(int starLevel) {
        StarLevel = starLevel;
    }
}
