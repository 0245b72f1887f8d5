/*
 * Response type that extends ResponseJSON with a Data payload describing one account: a user id
 * and name, a list of families, and for each family a list of children. The levels nest through
 * lists, AccountInfo holding Families and each AccountInfoFamily holding Children, so reaching a
 * child means walking account, then family, then child. The nested classes are inner rather than
 * static, so creating one with new needs an enclosing ResponseAccountInfo instance.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 返回账户信息及其所有家庭和孩子信息
 */
public class ResponseAccountInfo extends ResponseJSON {

    private AccountInfo Data;

    public AccountInfo getData() {
        return Data;
    }

    public void setData(AccountInfo data) {
        Data = data;
    }

    /**
     * Top level of the payload; Families stays null until set, so check it before iterating.
     */
    public class AccountInfo {
        private int UserID;
        private String UserName;
        private ArrayList<AccountInfoFamily> Families;

        public int getUserID() {
            return UserID;
        }

        public void setUserID(int userID) {
            UserID = userID;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

        public ArrayList<AccountInfoFamily> getFamilies() {
            return Families;
        }

        public void setFamilies(ArrayList<AccountInfoFamily> families) {
            Families = families;
        }
    }

    /**
     * One family linked to the account, with its name, a kinship text and an IsLineal int; the
     * code sets no range or meaning on the IsLineal values.
     */
    public class AccountInfoFamily {
        private int FamilyID;
        private String FamilyName;
        private String Kinship;
        private int IsLineal;
        /**
         * Children of this family; like Families, null by default.
         */
        private ArrayList<AccountInfoChild> Children;

        public ArrayList<AccountInfoChild> getChildren() {
            return Children;
        }

        public void setChildren(ArrayList<AccountInfoChild> children) {
            Children = children;
        }

        public int getFamilyID() {
            return FamilyID;
        }

        public void setFamilyID(int familyID) {
            FamilyID = familyID;
        }

        public String getFamilyName() {
            return FamilyName;
        }

        public void setFamilyName(String familyName) {
            FamilyName = familyName;
        }

        public int getIsLineal() {
            return IsLineal;
        }

        public void setIsLineal(int isLineal) {
            IsLineal = isLineal;
        }

        public String getKinship() {
            return Kinship;
        }

        public void setKinship(String kinship) {
            Kinship = kinship;
        }
    }

    /**
     * One child's school placement and subscription details: identifiers and display names for
     * class, grade and school, plus an SMS group and a VIP group of fields.
     */
    public class AccountInfoChild {

        private int ChildID;
        private String ChildName;
        /**
         * Each ID field pairs with the name field after it; the two are set separately, so nothing
         * keeps them in step.
         */
        private int ClassID;
        private String ClassName;
        private int GradeID;
        private String GradeName;
        private String SchoolAddress;
        private int SchoolID;
        private String SchoolName;
        /**
         * SMS expiry is held twice, SmsExpireDays as a day count and SmsExpires as a string; no
         * code here derives one from the other, so both must be set.
         */
        private int SmsExpireDays;
        private String SmsExpires;
        /**
         * Stored as given, with no lower bound.
         */
        private int SmsReceiverCount;
        /**
         * The VIP fields follow the SMS pattern, a day count and an expiry string set
         * independently, plus VipType as an int with no defined range here.
         */
        private int VipExpireDays;
        private String VipExpires;
        private int VipType;

        public int getChildID() {
            return ChildID;
        }

        public void setChildID(int childID) {
            ChildID = childID;
        }

        public String getChildName() {
            return ChildName;
        }

        public void setChildName(String childName) {
            ChildName = childName;
        }

        public int getClassID() {
            return ClassID;
        }

        public void setClassID(int classID) {
            ClassID = classID;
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

        public String getGradeName() {
            return GradeName;
        }

        public void setGradeName(String gradeName) {
            GradeName = gradeName;
        }

        public String getSchoolAddress() {
            return SchoolAddress;
        }

        public void setSchoolAddress(String schoolAddress) {
            SchoolAddress = schoolAddress;
        }

        public int getSchoolID() {
            return SchoolID;
        }

        public void setSchoolID(int schoolID) {
            SchoolID = schoolID;
        }

        public String getSchoolName() {
            return SchoolName;
        }

        public void setSchoolName(String schoolName) {
            SchoolName = schoolName;
        }

        public int getSmsExpireDays() {
            return SmsExpireDays;
        }

        public void setSmsExpireDays(int smsExpireDays) {
            SmsExpireDays = smsExpireDays;
        }

        public String getSmsExpires() {
            return SmsExpires;
        }

        public void setSmsExpires(String smsExpires) {
            SmsExpires = smsExpires;
        }

        public int getSmsReceiverCount() {
            return SmsReceiverCount;
        }

        public void setSmsReceiverCount(int smsReceiverCount) {
            SmsReceiverCount = smsReceiverCount;
        }

        public int getVipExpireDays() {
            return VipExpireDays;
        }

        public void setVipExpireDays(int vipExpireDays) {
            VipExpireDays = vipExpireDays;
        }

        public String getVipExpires() {
            return VipExpires;
        }

        public void setVipExpires(String vipExpires) {
            VipExpires = vipExpires;
        }

        public int getVipType() {
            return VipType;
        }

        public void setVipType(int vipType) {
            VipType = vipType;
        }
    }
}
