/*
 * Models a response whose Data is a MemberState: one child's ID, name and school, a MaturityTime
 * string, a Price and a ParentsList of Parent entries. Each Parent has its own maturity day, time
 * and status, plus kinship, name, ID and mobile. Both nested types are inner classes that only
 * store values, with no checks or conversions.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

public class ResponseMemberState extends ResponseJSON {

    private MemberState Data;

    public MemberState getData() {
        return Data;
    }

    public void setData(MemberState data) {
        Data = data;
    }

    public class MemberState {

        private int ChildrenID;
        private String ChildrenName;
        /**
         * Separate from Parent.MaturityTime; nothing in this class relates or compares the two
         * strings.
         */
        private String MaturityTime;
        /**
         * A boxed Double, so it can be null when unset, and assigning getPrice() to a double would
         * then throw NullPointerException.
         */
        private Double Price;
        private String SchoolName;
        /**
         * Null until set; getParentsList returns the stored list itself, so changes made by
         * callers show up here.
         */
        private ArrayList<Parent> ParentsList;

        public int getChildrenID() {
            return ChildrenID;
        }

        public void setChildrenID(int childrenID) {
            ChildrenID = childrenID;
        }

        public String getChildrenName() {
            return ChildrenName;
        }

        public void setChildrenName(String childrenName) {
            ChildrenName = childrenName;
        }

        public String getMaturityTime() {
            return MaturityTime;
        }

        public void setMaturityTime(String maturityTime) {
            MaturityTime = maturityTime;
        }

        public Double getPrice() {
            return Price;
        }

        public void setPrice(Double price) {
            Price = price;
        }

        public String getSchoolName() {
            return SchoolName;
        }

        public void setSchoolName(String schoolName) {
            SchoolName = schoolName;
        }

        public ArrayList<Parent> getParentsList() {
            return ParentsList;
        }

        public void setParentsList(ArrayList<Parent> parentsList) {
            ParentsList = parentsList;
        }

    }

    public class Parent {

        private String MaturityDay;
        private String MaturityTime;
        /**
         * Stored as a plain int; MaturityDay and MaturityTime are plain strings, never parsed or
         * checked against it.
         */
        private int MaturityStatus;
        private String Kinship;
        private String ParentsName;
        private int ParentsID;
        /**
         * Kept as a String, so leading zeros or a plus sign survive unchanged.
         */
        private String Mobile;

        public int getMaturityStatus() {
            return MaturityStatus;
        }

        public void setMaturityStatus(int maturityStatus) {
            MaturityStatus = maturityStatus;
        }

        public int getParentsID() {
            return ParentsID;
        }

        public void setParentsID(int parentsID) {
            ParentsID = parentsID;
        }

        public String getKinship() {
            return Kinship;
        }

        public void setKinship(String kinship) {
            Kinship = kinship;
        }

        public String getMaturityDay() {
            return MaturityDay;
        }

        public void setMaturityDay(String maturityDay) {
            MaturityDay = maturityDay;
        }

        public String getMaturityTime() {
            return MaturityTime;
        }

        public void setMaturityTime(String maturityTime) {
            MaturityTime = maturityTime;
        }

        public String getParentsName() {
            return ParentsName;
        }

        public void setParentsName(String parentsName) {
            ParentsName = parentsName;
        }

        public String getMobile() {
            return Mobile;
        }

        public void setMobile(String mobile) {
            Mobile = mobile;
        }

    }
}
