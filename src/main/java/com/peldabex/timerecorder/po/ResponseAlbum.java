/*
 * Response type that extends ResponseJSON with a Data list of album photos. Each AlbumPhoto
 * carries the image URL and pixel size, several time strings, integer ids, and free text for tag,
 * memo, place, author and receivers. All values are stored as given through getters and setters;
 * no parsing of dates or sizes happens here. AlbumPhoto is an inner class, so new needs an
 * enclosing ResponseAlbum.
 */
package com.peldabex.timerecorder.po;

import java.util.ArrayList;

/**
 * 相册图片列表
 */
public class ResponseAlbum extends ResponseJSON {

    /**
     * Null until set, so an absent list and an empty one differ; check for null before iterating.
     */
    private ArrayList<AlbumPhoto> Data;

    public ArrayList<AlbumPhoto> getData() {
        return Data;
    }

    public void setData(ArrayList<AlbumPhoto> data) {
        Data = data;
    }

    public class AlbumPhoto {

        private int AblumID;
        /**
         * Pixel size kept as ints; nothing here checks for zero, so a ratio computed from them,
         * e.g. 800 / 600, must guard against Height being 0.
         */
        private int Width; // 图片宽度
        private int Height; // 图片高度
        private String Url; // 图片地址
        /**
         * Date, DateSpan and UploadDate are three separate strings with no format enforced here,
         * and none is computed from another.
         */
        private String Date; // 添加时间
        private String DateSpan;
        /**
         * Id, ObjectID and AuthID are independent ints; the class does not link them to the Url or
         * Auth strings.
         */
        private int Id; // 文件ID
        private int Type;
        private String Tag; // 图片标签
        private String Memo; // 图片简介
        private int ObjectID;
        private String Site; // 发布地点
        private String Auth; // 对应的作者信息
        private int AuthID; // 对应的作者ID
        /**
         * Terminal, Type and Status are plain ints with no range checks or named values in this
         * class.
         */
        private int Terminal; // 终端类型
        private int Status; // 状态
        private String UploadDate;
        /**
         * A single string, not a list; this class does not split it into several receivers.
         */
        private String Receivers;

        public int getAblumID() {
            return AblumID;
        }

        public void setAblumID(int ablumID) {
            AblumID = ablumID;
        }

        public int getWidth() {
            return Width;
        }

        public void setWidth(int width) {
            Width = width;
        }

        public int getHeight() {
            return Height;
        }

        public void setHeight(int height) {
            Height = height;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public String getTag() {
            return Tag;
        }

        public void setTag(String tag) {
            Tag = tag;
        }

        public String getMemo() {
            return Memo;
        }

        public void setMemo(String memo) {
            Memo = memo;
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

        public int getTerminal() {
            return Terminal;
        }

        public void setTerminal(int terminal) {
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

        public String getUploadDate() {
            return UploadDate;
        }

        public void setUploadDate(String uploadDate) {
            UploadDate = uploadDate;
        }

        public String getDateSpan() {
            return DateSpan;
        }

        public void setDateSpan(String dateSpan) {
            DateSpan = dateSpan;
        }

        public String getReceivers() {
            return Receivers;
        }

        public void setReceivers(String receivers) {
            Receivers = receivers;
        }

    }
}
