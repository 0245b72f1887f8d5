/*
 * Models a response whose Data is a list of ShareBody entries, each describing a person with user,
 * class, term, type, department and an IsChosen flag. ShareBody is a static nested class, so it
 * can be created without a response. It is Parcelable, so Android can pass it between components
 * inside a Parcel and rebuild it through CREATOR. clone gives independent copies.
 */
package com.peldabex.timerecorder.po;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ResponseShareBody extends ResponseJSON {
	private ArrayList<ShareBody> Data;

	public ArrayList<ShareBody> getData() {
		return Data;
	}

	public void setData(ArrayList<ShareBody> shareBody) {
		Data = shareBody;
	}

	public static class ShareBody implements Parcelable, Cloneable {
		private String RealName;
		private int ID;
		private int UserID;
		private int Status;
		private int ClassID;
		private String Type;//教师 教辅 家长 
		private boolean IsChosen;
		private int SchoolDeptID;
		private String SchoolDeptName;//科目
	
		public ShareBody() {
			super();
		}

		/**
		 * Shallow copy via Object.clone; because every field is a primitive or an immutable
		 * String, the copy shares nothing mutable with the original. The catch cannot fire, since
		 * the class implements Cloneable, so the null return is not reached.
		 */
		@Override
		public Object clone() {
			ShareBody o = null;
			try {
				o = (ShareBody) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return o;
		}
		
		public int getSchoolDeptID() {
			return SchoolDeptID;
		}

		public void setSchoolDeptID(int schoolDeptID) {
			SchoolDeptID = schoolDeptID;
		}

		public String getSchoolDeptName() {
			return SchoolDeptName;
		}

		public void setSchoolDeptName(String schoolDeptName) {
			SchoolDeptName = schoolDeptName;
		}

		public String getType() {
			return Type;
		}

		public void setType(String type) {
			Type = type;
		}

		private int TermID;

		public int getUserID() {
			return UserID;
		}

		public void setUserID(int userID) {
			UserID = userID;
		}

		public int getID() {
			return ID;
		}

		public void setID(int iD) {
			ID = iD;
		}

		public String getRealName() {
			return RealName;
		}

		public void setRealName(String realName) {
			RealName = realName;
		}

		public int getStatus() {
			return Status;
		}

		public void setStatus(int status) {
			Status = status;
		}

		public int getClassID() {
			return ClassID;
		}

		public void setClassID(int classID) {
			ClassID = classID;
		}

		public int getTermID() {
			return TermID;
		}

		public void setTermID(int termID) {
			TermID = termID;
		}

		public boolean isIsChosen() {
			return IsChosen;
		}

		public void setIsChosen(boolean isChosen) {
			IsChosen = isChosen;
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them: RealName, ID, UserID,
		 * Status, ClassID, TermID, Type, IsChosen, SchoolDeptID, SchoolDeptName. A field added to
		 * one method must go in the same position in the other, or every later value is read from
		 * the wrong bytes.
		 */
		public static final Parcelable.Creator<ShareBody> CREATOR = new Creator<ShareBody>() {
			@Override
			public ShareBody createFromParcel(Parcel source) {
				ShareBody mShareBody = new ShareBody();
				mShareBody.RealName = source.readString();
				mShareBody.ID = source.readInt();
				mShareBody.UserID = source.readInt();
				mShareBody.Status = source.readInt();
				mShareBody.ClassID = source.readInt();
				mShareBody.TermID = source.readInt();
				mShareBody.Type = source.readString();
				// Any nonzero byte reads as true; writeToParcel writes 1 or 0.
				mShareBody.IsChosen= source.readByte() != 0;
				mShareBody.SchoolDeptID= source.readInt();
				mShareBody.SchoolDeptName= source.readString();
				return mShareBody;
			}

			@Override
			public ShareBody[] newArray(int size) {
				return new ShareBody[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(RealName);
			parcel.writeInt(ID);
			parcel.writeInt(UserID);
			parcel.writeInt(Status);
			parcel.writeInt(ClassID);
			parcel.writeInt(TermID);
			parcel.writeString(Type);
			parcel.writeByte((byte) (IsChosen ? 1 : 0));
			parcel.writeInt(SchoolDeptID);
			parcel.writeString(SchoolDeptName);
			
		}
	}
}
