/*
 * Models a response whose Data is a Groups object holding four lists of GroupAndUser entries, each
 * pairing a GroupType with a Group and a User. Group is the only static nested type, and the only
 * one that is Serializable, Parcelable and Cloneable. As a result it can be created without an
 * enclosing instance, passed through an Android Parcel and copied. Groups, GroupAndUser and User
 * are inner classes that only store values.
 */
package com.peldabex.timerecorder.po;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseGroups extends ResponseJSON {

    private Groups Data;

    public Groups getData() {
        return Data;
    }

    public void setData(Groups data) {
        Data = data;
    }

    /**
     * 群组结构
     * 
     */
    public class Groups {

        /**
         * The four lists are independent; nothing here merges them, checks whether a group appears
         * in more than one, or guards against null.
         */
        private ArrayList<GroupAndUser> ClassGourps;
        private ArrayList<GroupAndUser> CustomGourps;
        private ArrayList<GroupAndUser> SchoolGourps;
        private ArrayList<GroupAndUser> TeacherGourps;

        public ArrayList<GroupAndUser> getClassGourps() {
            return ClassGourps;
        }

        public void setClassGourps(ArrayList<GroupAndUser> classGourps) {
            ClassGourps = classGourps;
        }

        public ArrayList<GroupAndUser> getCustomGourps() {
            return CustomGourps;
        }

        public void setCustomGourps(ArrayList<GroupAndUser> customGourps) {
            CustomGourps = customGourps;
        }

        public ArrayList<GroupAndUser> getSchoolGourps() {
            return SchoolGourps;
        }

        public void setSchoolGourps(ArrayList<GroupAndUser> schoolGourps) {
            SchoolGourps = schoolGourps;
        }

        public ArrayList<GroupAndUser> getTeacherGourps() {
            return TeacherGourps;
        }

        public void setTeacherGourps(ArrayList<GroupAndUser> teacherGourps) {
            TeacherGourps = teacherGourps;
        }

    }

    /**
     * 群组和用户结构
     * 
     */
    public class GroupAndUser {

        /**
         * Separate from Group.GroupType; nothing copies one into the other, so they agree only if
         * the data supplies both.
         */
        private int GroupType;
        private Group Group;
        private User User;

        public int getGroupType() {
            return GroupType;
        }

        public void setGroupType(int groupType) {
            GroupType = groupType;
        }

        public Group getGroup() {
            return Group;
        }

        public void setGroup(Group group) {
            Group = group;
        }

        public User getUser() {
            return User;
        }

        public void setUser(User user) {
            User = user;
        }

    }

    /**
     * Static so that CREATOR, a static field, can call new Group() without an enclosing
     * ResponseGroups instance.
     */
    public static class Group implements Serializable, Parcelable, Cloneable {

        private static final long serialVersionUID = -4831331245713005350L;

        public static final Parcelable.Creator<Group> CREATOR = new Creator<Group>() {

            @Override
            public Group[] newArray(int size) {
                return new Group[size];
            }

            @Override
            public Group createFromParcel(Parcel source) {
                // Reads fields in exactly the order writeToParcel writes them: ID, Name, isChosen,
                // GroupType, UserLabel; changing the order on either side misaligns every later
                // value.
                Group mGroup = new Group();
                mGroup.ID = source.readInt();
                mGroup.Name = source.readString();
                // isChosen travels as a byte: true is written as 1 and any nonzero byte reads back
                // as true, so 1 becomes true and 0 becomes false.
                mGroup.isChosen = source.readByte() != 0;
                mGroup.GroupType = source.readInt();
                mGroup.UserLabel = source.readString();
                return mGroup;
            }
        };

        /**
         * Object.clone makes a shallow copy of all five fields, which is enough because they are
         * primitives or immutable Strings; the null-returning catch path is not reached because
         * Group implements Cloneable.
         */
        public Object clone() {
            Group o = null;
            try {
                o = (Group) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }

        private int ID;
        private String Name;
        private String UserLabel;
        private int GroupType;
        /**
         * Carried through writeToParcel and createFromParcel and copied by clone along with the
         * other Group fields.
         */
        private boolean isChosen;

        public String getUserLabel() {
            return UserLabel;
        }

        public void setUserLabel(String userLabel) {
            UserLabel = userLabel;
        }

        public int getGroupType() {
            return GroupType;
        }

        public void setGroupType(int groupType) {
            GroupType = groupType;
        }

        public boolean isChosen() {
            return isChosen;
        }

        public void setChosen(boolean isChosen) {
            this.isChosen = isChosen;
        }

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

        @Override
        public int describeContents() {
            // Returns 0 because the parcel holds only ints, strings and a byte, with no file
            // descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(ID);
            parcel.writeString(Name);
            parcel.writeByte((byte)(isChosen ? 1 : 0));
            parcel.writeInt(GroupType);
            parcel.writeString(UserLabel);

        }

    }

    public class User {
        private int UserID;

        private String UserLabel;

        public String getUserLabel() {
            return UserLabel;
        }

        public void setUserLabel(String userLabel) {
            UserLabel = userLabel;
        }

        public int getUserID() {
            return UserID;
        }

        public void setUserID(int userID) {
            UserID = userID;
        }
    }
}
