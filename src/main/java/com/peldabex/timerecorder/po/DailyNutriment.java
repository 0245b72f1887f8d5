/*
 * Serializable holder for one nutrient's daily figures: an id, a name, a unit string, the recorded
 * value, and a recommended intake and upper limit. The class only stores these; nothing here
 * compares Value against the two limits or checks that the minimum is below the maximum.
 */
package com.peldabex.timerecorder.po;

import java.io.Serializable;

/**
 * 每日营养
 */
public class DailyNutriment implements Serializable{

    private static final long serialVersionUID = -9058956285210533397L;

    private int NutrimentID;  // 营养素id
    /**
     * Stored as a double so fractional amounts are kept; no unit conversion happens here, the unit
     * string is kept alongside as given.
     */
    private double Value;// 营养素数值
    private String NutrimentName; // 营养素名称
    private String NutrimentUnit; // 营养素单位
    private double DailyMaxValue;  // 营养素摄入量上限
    private double DailyMinValue; // 营养素推荐摄入量

    public int getNutrimentID() {
        return NutrimentID;
    }

    public void setNutrimentID(int nutrimentID) {
        NutrimentID = nutrimentID;
    }

    public double getValue() {
        return Value;
    }

    public void setValue(double value) {
        Value = value;
    }

    public String getNutrimentName() {
        return NutrimentName;
    }

    public void setNutrimentName(String nutrimentName) {
        NutrimentName = nutrimentName;
    }

    public String getNutrimentUnit() {
        return NutrimentUnit;
    }

    public void setNutrimentUnit(String nutrimentUnit) {
        NutrimentUnit = nutrimentUnit;
    }

    public double getDailyMaxValue() {
        return DailyMaxValue;
    }

    public void setDailyMaxValue(double dailyMaxValue) {
        DailyMaxValue = dailyMaxValue;
    }

    public double getDailyMinValue() {
        return DailyMinValue;
    }

    public void setDailyMinValue(double dailyMinValue) {
        DailyMinValue = dailyMinValue;
    }
}
