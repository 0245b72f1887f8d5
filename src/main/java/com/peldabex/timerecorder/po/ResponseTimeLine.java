/*
 * Models a timeline response whose Data is a list of TimeLine entries, each one item such as a
 * log, review, like, remark or announcement, identified by Type and ObjectID. TimeLine is a
 * non-static inner class implementing Serializable, so each instance is created through an
 * enclosing response, and serializing it also writes that response. Besides the capitalized data
 * fields, it holds isPlaying, a lowercase flag that starts false.
 */
package com.peldabex.timerecorder.po;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseTimeLine extends ResponseJSON {

	private ArrayList<TimeLine> Data;

	public ArrayList<TimeLine> getData() {
		return Data;
	}

	public void setData(ArrayList<TimeLine> timeLineList) {
		Data = timeLineList;
	}

	public class TimeLine implements Serializable {
		/**
		 * Changing this serial version breaks reading back TimeLine data serialized earlier.
		 */
		private static final long serialVersionUID = 4333273697617467770L;
		// 时间轴ID
		private int Id;
		// 对象ID（可以是 日志 公告 等
		private int ObjectID;
		// 类型 （1=日志=2=点评，3点赞，4=评语，5=公告通知
			
		private int Type;
		// 日期
		private String Date;
		// 地点
		private String Site;
		// 客户端终端类型 1 pc 2Android（手机） 3IOS（手机） 4 画报屏5视频通话pad
		private String Terminal;
		// 接收者
		private String Receivers;
		// 状态 1=正常0=删除
		private int Status;
		// 授权码
		private String Auth;
		// 授权ID
		private int AuthID;
		// 路径
		private String Url;
		// 发布时间
		private String UploadDate;
		// 发布日期时间跨度
		private String DateSpan;
		// 短文本
		private String Content;
		
		// 0 日 2周三月
		private int Count;
		// Url路径 （用[] 分割）
		private ArrayList<String> Pic;
		//评语星级点评 
		private ArrayList<AssessStar> StarList;
		// 点评数据 如果是点评返回 对象 如果不是返回null
		private String PunchData;

		/**
		 * 是否正在播放
		 */
		private boolean isPlaying = false;

		/**
		 * isPlaying is the only field with an explicit initializer. It is plain per-object state
		 * changed through setPlaying, and since it is not transient it is written whenever a
		 * TimeLine is serialized.
		 */
		public boolean isPlaying() {
			return isPlaying;
		}

		public void setPlaying(boolean isPlaying) {
			this.isPlaying = isPlaying;
		}

		public String getPunchData() {
			return PunchData;
		}

		public void setPunchData(String punchData) {
			PunchData = punchData;
		}
		

		public ArrayList<AssessStar> getStarList() {
			return StarList;
		}

		public void setStarList(ArrayList<AssessStar> starList) {
			StarList = starList;
		}

		public int getCount() {
			return Count;
		}

		public void setCount(int count) {
			Count = count;
		}

		/**
		 * Returns the stored list, not a copy; null when the field was never set.
		 */
		public ArrayList<String> getPic() {
			return Pic;
		}

		public void setPic(ArrayList<String> pic) {
			Pic = pic;
		}

		public int getObjectID() {
			return ObjectID;
		}

		public void setObjectID(int objectID) {
			ObjectID = objectID;
		}

		public int getId() {
			return Id;
		}

		public void setId(int id) {
			Id = id;
		}

		public int getType() {
			return Type;
		}

		public void setType(int type) {
			Type = type;
		}

		public String getDate() {
			return Date;
		}

		public void setDate(String date) {
			Date = date;
		}

		public String getSite() {
			return Site;
		}

		public void setSite(String site) {
			Site = site;
		}

		/**
		 * Terminal is held as a String even though its comment lists numeric codes, so compare it
		 * as text, not as an int.
		 */
		public String getTerminal() {
			return Terminal;
		}

		public void setTerminal(String terminal) {
			Terminal = terminal;
		}

		public int getStatus() {
			return Status;
		}

		public void setStatus(int status) {
			Status = status;
		}

		public String getAuth() {
			return Auth;
		}

		public void setAuth(String auth) {
			Auth = auth;
		}

		public int getAuthID() {
			return AuthID;
		}

		public void setAuthID(int authID) {
			AuthID = authID;
		}

		public String getUrl() {
			return Url;
		}

		public void setUrl(String url) {
			Url = url;
		}

		public String getUploadDate() {
			return UploadDate;
		}

		public void setUploadDate(String uploadDate) {
			UploadDate = uploadDate;
		}

		public String getReceivers() {
			return Receivers;
		}

		public void setReceivers(String receivers) {
			Receivers = receivers;
		}

		/**
		 * DateSpan, Date and UploadDate are all unparsed Strings; this class enforces no relation
		 * between them.
		 */
		public String getDateSpan() {
			return DateSpan;
		}

		public void setDateSpan(String dateSpan) {
			DateSpan = dateSpan;
		}

		public String getContent() {
			return Content;
		}

		public void setContent(String content) {
			Content = content;
		}

	}

}
