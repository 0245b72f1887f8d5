/*
 * Models a response whose Data is an Item holding a list of Topic entries plus a Total. Each Topic
 * carries author, content, dates, like and comment figures, attached File entries and a Comment
 * list. Topic, Comment, File and Item are inner classes, so each one needs a ResponseGroupTopics
 * instance as its enclosing object; that is how ResponseGroup.Group.toTopic creates them. The
 * types only store values: nothing here ties CommentCount to the Comments list or Total to Items,
 * so whoever fills them must keep those pairs consistent.
 */
package com.peldabex.timerecorder.po;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Declares a fixed serialVersionUID, as do Topic, File and Comment, so the serialized form stays
 * compatible as long as these IDs are unchanged.
 */
public class ResponseGroupTopics extends ResponseJSON implements Serializable {

    private static final long serialVersionUID = -7487940943218943516L;

    /**
     * Starts null; the instances toTopic creates never set it, so only the Topic and Comment
     * objects built through them matter.
     */
    private Item Data;

    public Item getData() {
        return Data;
    }

    public void setData(Item data) {
        Data = data;
    }

    /**
     * Wraps the topic list with a separate Total; Total is stored as given and is not derived from
     * Items.size(), so the two can differ.
     */
    public class Item implements Serializable {

        private ArrayList<Topic> Items;
        private int Total;

        public ArrayList<Topic> getItems() {
            return Items;
        }

        public void setItems(ArrayList<Topic> items) {
            Items = items;
        }

        public int getTotal() {
            return Total;
        }

        public void setTotal(int total) {
            Total = total;
        }

    }

    /**
     * One topic; toTopic fills only TopicID, UserID, UserName, Content, CreateDateValue, Comments
     * and CommentCount, leaving every other field at null or 0.
     */
    public class Topic implements Serializable {

        private static final long serialVersionUID = 1561338733041096192L;

        private String Befrom;
        /**
         * Stored independently of Comments; toTopic sets it to the list size, but setComments and
         * getComments().add do not update it.
         */
        private int CommentCount;
        /**
         * getComments returns this same list, so adding to it, as toTopic does, changes the topic
         * in place; it is null until set.
         */
        private ArrayList<Comment> Comments;
        private String Content;
        private String CreateDate;
        /**
         * CreateDate and CreateDateValue are two separate strings; toTopic fills only
         * CreateDateValue, from PublishTimeSpan.
         */
        private String CreateDateValue;
        /**
         * Refers to the nested ResponseGroupTopics.File, not java.io.File, because the nested type
         * is the one in scope here.
         */
        private ArrayList<File> Files;
        private int GroupType;
        private int IsLike;
        private int IsLong;
        private int LikeCount;
        private int SourceTopicID;
        /**
         * SourceTopicUserID is a String while UserID is an int, so the two user identifiers cannot
         * be compared without a conversion.
         */
        private String SourceTopicUserID;
        private String SourceTopicUserLabel;
        private String SourceTopicUserName;
        private int State;
        private int TopicID;
        private int Type;
        private int UserGroupID;
        private int UserID;
        private String UserLabel;
        private String UserName;

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public String getBefrom() {
            return Befrom;
        }

        public void setBefrom(String befrom) {
            Befrom = befrom;
        }

        public int getCommentCount() {
            return CommentCount;
        }

        public void setCommentCount(int commentCount) {
            CommentCount = commentCount;
        }

        public ArrayList<Comment> getComments() {
            return Comments;
        }

        public void setComments(ArrayList<Comment> comments) {
            Comments = comments;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public void setCreateDate(String createDate) {
            CreateDate = createDate;
        }

        public String getCreateDateValue() {
            return CreateDateValue;
        }

        public void setCreateDateValue(String createDateValue) {
            CreateDateValue = createDateValue;
        }

        public ArrayList<File> getFiles() {
            return Files;
        }

        public void setFiles(ArrayList<File> files) {
            Files = files;
        }

        public int getGroupType() {
            return GroupType;
        }

        public void setGroupType(int groupType) {
            GroupType = groupType;
        }

        public int getIsLike() {
            return IsLike;
        }

        public void setIsLike(int isLike) {
            IsLike = isLike;
        }

        public int getIsLong() {
            return IsLong;
        }

        public void setIsLong(int isLong) {
            IsLong = isLong;
        }

        public int getLikeCount() {
            return LikeCount;
        }

        public void setLikeCount(int likeCount) {
            LikeCount = likeCount;
        }

        public int getSourceTopicID() {
            return SourceTopicID;
        }

        public void setSourceTopicID(int sourceTopicID) {
            SourceTopicID = sourceTopicID;
        }

        public String getSourceTopicUserID() {
            return SourceTopicUserID;
        }

        public void setSourceTopicUserID(String sourceTopicUserID) {
            SourceTopicUserID = sourceTopicUserID;
        }

        public String getSourceTopicUserLabel() {
            return SourceTopicUserLabel;
        }

        public void setSourceTopicUserLabel(String sourceTopicUserLabel) {
            SourceTopicUserLabel = sourceTopicUserLabel;
        }

        public String getSourceTopicUserName() {
            return SourceTopicUserName;
        }

        public void setSourceTopicUserName(String sourceTopicUserName) {
            SourceTopicUserName = sourceTopicUserName;
        }

        public int getState() {
            return State;
        }

        public void setState(int state) {
            State = state;
        }

        public int getTopicID() {
            return TopicID;
        }

        public void setTopicID(int topicID) {
            TopicID = topicID;
        }

        public int getUserGroupID() {
            return UserGroupID;
        }

        public void setUserGroupID(int userGroupID) {
            UserGroupID = userGroupID;
        }

        public int getUserID() {
            return UserID;
        }

        public void setUserID(int userID) {
            UserID = userID;
        }

        public String getUserLabel() {
            return UserLabel;
        }

        public void setUserLabel(String userLabel) {
            UserLabel = userLabel;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

    }

    /**
     * Attachment entry for Topic.Files with an ID, an int Type, a URL string and a Name; URL is
     * kept as a plain string with no parsing or checks.
     */
    public class File implements Serializable {

        private static final long serialVersionUID = 2744618222587674884L;
        private int FileID;
        private int Type;
        private String URL;
        private String Name;

        public int getFileID() {
            return FileID;
        }

        public void setFileID(int fileID) {
            FileID = fileID;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String uRL) {
            URL = uRL;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

    }

    /**
     * One comment under a Topic; toTopic fills CommentID, UserID, UserName, Content and
     * CreateDateValue from a Reply and leaves Befrom, CreateDate, IsLike, IsLong, LikeCount and
     * UserLabel at null or 0.
     */
    public class Comment implements Serializable {

        private static final long serialVersionUID = 2034263106657742587L;

        private String Befrom;
        /**
         * A plain int that toTopic copies from Reply.ID; no uniqueness is checked when comments
         * are added to a topic.
         */
        private int CommentID;
        private String Content;
        private String CreateDate;
        private String CreateDateValue;
        private int IsLike;
        private int IsLong;
        private int LikeCount;
        /**
         * An int here as in Topic, matching the int PublisherID that toTopic copies into it from a
         * Reply.
         */
        private int UserID;
        private String UserLabel;
        private String UserName;

        public String getBefrom() {
            return Befrom;
        }

        public void setBefrom(String befrom) {
            Befrom = befrom;
        }

        public int getCommentID() {
            return CommentID;
        }

        public void setCommentID(int commentID) {
            CommentID = commentID;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public void setCreateDate(String createDate) {
            CreateDate = createDate;
        }

        public String getCreateDateValue() {
            return CreateDateValue;
        }

        public void setCreateDateValue(String createDateValue) {
            CreateDateValue = createDateValue;
        }

        public int getIsLike() {
            return IsLike;
        }

        public void setIsLike(int isLike) {
            IsLike = isLike;
        }

        public int getIsLong() {
            return IsLong;
        }

        public void setIsLong(int isLong) {
            IsLong = isLong;
        }

        public int getLikeCount() {
            return LikeCount;
        }

        public void setLikeCount(int likeCount) {
            LikeCount = likeCount;
        }

        public int getUserID() {
            return UserID;
        }

        public void setUserID(int userID) {
            UserID = userID;
        }

        public String getUserLabel() {
            return UserLabel;
        }

        public void setUserLabel(String userLabel) {
            UserLabel = userLabel;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

    }

}
