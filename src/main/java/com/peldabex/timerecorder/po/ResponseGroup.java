/*
 * Models a response whose Data is a list of group messages. Each message is a Group holding its
 * author, content, publish times, an optional ManageModel and a list of Reply entries. Group and
 * its nested ManageModel and Reply are inner classes, so each instance needs an enclosing instance
 * and cannot be created with a bare new from outside. Group.toTopic turns one message and its
 * direct replies into the ResponseGroupTopics.Topic and Comment shapes. It copies identity,
 * author, content and PublishTimeSpan, and drops the other fields. Reply repeats Group's field
 * set, so replies can nest further, but only the first level reaches toTopic.
 */
package com.peldabex.timerecorder.po;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群组
 * 
 */
public class ResponseGroup extends ResponseJSON {

    /**
     * Starts null; getData returns this same list reference, so a caller that modifies it changes
     * this response.
     */
    private ArrayList<Group> Data;

    public ArrayList<Group> getData() {
        return Data;
    }

    public void setData(ArrayList<Group> data) {
        Data = data;
    }

    /**
     * One message with its author, content and publish times; PublishTime and PublishTimeSpan are
     * separate strings, and toTopic carries over only PublishTimeSpan.
     */
    public class Group implements Serializable {

        private static final long serialVersionUID = -2021729394544245180L;

        private int ID;
        private String MsgContent;
        /**
         * ParentID, Status, TermID, ClassID, TotalRecord and StudentID are kept for callers, but
         * toTopic ignores all of them.
         */
        private int ParentID;
        private int PublisherID;
        private String PublisherName;
        private String PublishTime;
        private String PublishTimeSpan;
        private int Status;
        private int TermID;
        private int ClassID;
        private int TotalRecord;
        private int StudentID;
        /**
         * The field shares its name with the type ManageModel; where a type is expected the name
         * still resolves to the nested class Group.ManageModel, so the two coexist.
         */
        private ManageModel ManageModel;
        /**
         * Direct replies to this message; toTopic iterates it without a null check, so it must be
         * non-null, even if empty, before that call.
         */
        private ArrayList<Reply> ReplyList;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getMsgContent() {
            return MsgContent;
        }

        public void setMsgContent(String msgContent) {
            MsgContent = msgContent;
        }

        public int getParentID() {
            return ParentID;
        }

        public void setParentID(int parentID) {
            ParentID = parentID;
        }

        public int getPublisherID() {
            return PublisherID;
        }

        public void setPublisherID(int publisherID) {
            PublisherID = publisherID;
        }

        public String getPublisherName() {
            return PublisherName;
        }

        public void setPublisherName(String publisherName) {
            PublisherName = publisherName;
        }

        public String getPublishTime() {
            return PublishTime;
        }

        public void setPublishTime(String publishTime) {
            PublishTime = publishTime;
        }

        public String getPublishTimeSpan() {
            return PublishTimeSpan;
        }

        public void setPublishTimeSpan(String publishTimeSpan) {
            PublishTimeSpan = publishTimeSpan;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int status) {
            Status = status;
        }

        public int getTermID() {
            return TermID;
        }

        public void setTermID(int termID) {
            TermID = termID;
        }

        public int getClassID() {
            return ClassID;
        }

        public void setClassID(int classID) {
            ClassID = classID;
        }

        public int getTotalRecord() {
            return TotalRecord;
        }

        public void setTotalRecord(int totalRecord) {
            TotalRecord = totalRecord;
        }

        public int getStudentID() {
            return StudentID;
        }

        public void setStudentID(int studentID) {
            StudentID = studentID;
        }

        public ManageModel getManageModel() {
            return ManageModel;
        }

        public void setManageModel(ManageModel manageModel) {
            ManageModel = manageModel;
        }

        public ArrayList<Reply> getReplyList() {
            return ReplyList;
        }

        public void setReplyList(ArrayList<Reply> replyList) {
            ReplyList = replyList;
        }

        /**
         * 评论界面读的是话题：留言为文字话题，回复为它的评论
         */
        public ResponseGroupTopics.Topic toTopic() {
            // Topic and Comment are inner classes of ResponseGroupTopics, so this otherwise unused
            // ResponseGroupTopics instance exists only to serve as their enclosing instance; its
            // own Data stays unset.
            ResponseGroupTopics topics = new ResponseGroupTopics();
            ResponseGroupTopics.Topic topic = topics.new Topic();
            // The message ID becomes TopicID and the publisher becomes the topic's user, so a
            // message with ID 42 from publisher 7 yields TopicID 42 and UserID 7.
            topic.setTopicID(ID);
            topic.setUserID(PublisherID);
            topic.setUserName(PublisherName);
            topic.setContent(MsgContent);
            // PublishTimeSpan, not PublishTime, fills CreateDateValue, and CreateDate is left
            // null.
            topic.setCreateDateValue(PublishTimeSpan);
            // An empty list is set first because the loop appends through getComments().add;
            // without it the first add would hit a null list.
            topic.setComments(new ArrayList<ResponseGroupTopics.Comment>());
            // Only direct replies become comments, in list order, and a reply's own ReplyList is
            // not flattened; each comment copies ID, publisher, content and PublishTimeSpan the
            // same way the topic does.
            for (Reply reply : ReplyList) {
                ResponseGroupTopics.Comment comment = topics.new Comment();
                comment.setCommentID(reply.getID());
                comment.setUserID(reply.getPublisherID());
                comment.setUserName(reply.getPublisherName());
                comment.setContent(reply.getMsgContent());
                comment.setCreateDateValue(reply.getPublishTimeSpan());
                topic.getComments().add(comment);
            }
            // CommentCount is taken from the list size after the loop, so three replies give three
            // comments and a count of 3, and an empty ReplyList gives 0.
            topic.setCommentCount(ReplyList.size());
            return topic;
        }

        /**
         * Moderation record attached to a message or reply; toTopic does not carry it over, and
         * its TopicID and Status are separate from the owning Group's ID and Status, with nothing
         * keeping them equal.
         */
        public class ManageModel implements Serializable {

            private static final long serialVersionUID = -8998769192016761007L;

            private int TopicID;
            private int Status;
            private int ManagerID;
            private String ManagerName;
            private String ManageTime;
            private String ManageTimeSpan;
            private String Remark;

            public int getTopicID() {
                return TopicID;
            }

            public void setTopicID(int topicID) {
                TopicID = topicID;
            }

            public int getStatus() {
                return Status;
            }

            public void setStatus(int status) {
                Status = status;
            }

            public int getManagerID() {
                return ManagerID;
            }

            public void setManagerID(int managerID) {
                ManagerID = managerID;
            }

            public String getManagerName() {
                return ManagerName;
            }

            public void setManagerName(String managerName) {
                ManagerName = managerName;
            }

            public String getManageTime() {
                return ManageTime;
            }

            public void setManageTime(String manageTime) {
                ManageTime = manageTime;
            }

            public String getManageTimeSpan() {
                return ManageTimeSpan;
            }

            public void setManageTimeSpan(String manageTimeSpan) {
                ManageTimeSpan = manageTimeSpan;
            }

            public String getRemark() {
                return Remark;
            }

            public void setRemark(String remark) {
                Remark = remark;
            }

        }

        /**
         * Has the same field set as Group and is nested inside it, so creating a Reply needs a
         * Group as its enclosing instance; ResponseGroupReply reuses this type for its list.
         */
        public class Reply implements Serializable {

            private static final long serialVersionUID = 3261788798186626836L;

            private int ID;
            private String MsgContent;
            private int ParentID;
            private int PublisherID;
            private String PublisherName;
            private String PublishTime;
            private String PublishTimeSpan;
            private int Status;
            private int TermID;
            private int ClassID;
            private int TotalRecord;
            private int StudentID;
            /**
             * Resolves to Group.ManageModel, the same type Group itself uses.
             */
            private ManageModel ManageModel;
            /**
             * Lets replies nest to any depth; toTopic reads only the Group-level list, so entries
             * here never become comments.
             */
            private ArrayList<Reply> ReplyList;

            public int getID() {
                return ID;
            }

            public void setID(int ID) {
                this.ID = ID;
            }

            public String getMsgContent() {
                return MsgContent;
            }

            public void setMsgContent(String msgContent) {
                MsgContent = msgContent;
            }

            public int getParentID() {
                return ParentID;
            }

            public void setParentID(int parentID) {
                ParentID = parentID;
            }

            public int getPublisherID() {
                return PublisherID;
            }

            public void setPublisherID(int publisherID) {
                PublisherID = publisherID;
            }

            public String getPublisherName() {
                return PublisherName;
            }

            public void setPublisherName(String publisherName) {
                PublisherName = publisherName;
            }

            public String getPublishTime() {
                return PublishTime;
            }

            public void setPublishTime(String publishTime) {
                PublishTime = publishTime;
            }

            public String getPublishTimeSpan() {
                return PublishTimeSpan;
            }

            public void setPublishTimeSpan(String publishTimeSpan) {
                PublishTimeSpan = publishTimeSpan;
            }

            public int getStatus() {
                return Status;
            }

            public void setStatus(int status) {
                Status = status;
            }

            public int getTermID() {
                return TermID;
            }

            public void setTermID(int termID) {
                TermID = termID;
            }

            public int getClassID() {
                return ClassID;
            }

            public void setClassID(int classID) {
                ClassID = classID;
            }

            public int getTotalRecord() {
                return TotalRecord;
            }

            public void setTotalRecord(int totalRecord) {
                TotalRecord = totalRecord;
            }

            public int getStudentID() {
                return StudentID;
            }

            public void setStudentID(int studentID) {
                StudentID = studentID;
            }

            public ManageModel getManageModel() {
                return ManageModel;
            }

            public void setManageModel(ManageModel manageModel) {
                ManageModel = manageModel;
            }

            public ArrayList<Reply> getReplyList() {
                return ReplyList;
            }

            public void setReplyList(ArrayList<Reply> replyList) {
                ReplyList = replyList;
            }

        }

    }

}
