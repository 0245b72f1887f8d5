/*
 * Handlers work on State's "Groups", "Topics" and "ClassBoard" lists. Topic access goes through
 * inGroup, where type 0 is a custom group, 1 the school, 2 a class and 3 the school's teachers;
 * board access goes through boardMember. The comment, like, report, delete and open/close
 * endpoints fall back to board posts and replies when no visible topic or comment has the id, so a
 * board id is accepted where a topic or comment id is expected. A report hides the item, or swaps
 * in placeholder text, only for the reporting user. Listings are sorted newest first and cut with
 * J.page.
 */
package com.peldabex.timerecorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * usergroup and group controllers of the backend replacement (stubs/server): interest groups and
 * their topics with comments, likes, reports, deletes and open/close ("Groups", "Topics"), and the
 * class message board ("ClassBoard").
 */
class GroupApi {

	static void register(BackendServer s) {
		s.route("/usergroup/AllGroups", GroupApi::allGroups);
		s.route("/usergroup/SearchTopic", GroupApi::searchTopic);
		s.route("/usergroup/PublishTopic", GroupApi::publish);
		s.route("/usergroup/CreateComment", GroupApi::comment);
		s.route("/usergroup/Like", GroupApi::like);
		s.route("/usergroup/Report", GroupApi::report);
		s.route("/usergroup/Delete", GroupApi::delete);
		s.route("/usergroup/OpenTopic", r -> state(r, 0));
		s.route("/usergroup/CloseTopic", r -> state(r, 1));
		s.route("/group/GetClassGroupList", GroupApi::board);
		s.route("/group/AddClassGroup", GroupApi::addBoard);
	}

	static JsonObject entry(int type, int id, String name, String label, int uid) {
		return J.obj("GroupType", type, "Group", J.obj("ID", id, "Name", name, "UserLabel", label, "GroupType", type),
			"User", J.obj("UserID", uid, "UserLabel", label));
	}

	static JsonObject allGroups(Req r) {
		State st = r.state;
		JsonObject u = r.user();
		int uid = r.uid();
		String label = st.label(u, r.role());
		JsonArray school = new JsonArray(), classes = new JsonArray(), teachers = new JsonArray(), custom = new JsonArray();
		school.add(entry(1, st.schoolId(), J.s(st.school(), "SchoolName"), label, uid));
		for (int c : st.classesOf(u, r.role())) classes.add(entry(2, c, J.s(st.clazz(c), "ClassName"), label, uid));
		if (r.role() == 1) teachers.add(entry(3, st.schoolId(), J.s(st.school(), "SchoolName") + "教师群", label, uid));
		for (JsonObject g : J.objs(st.list("Groups"))) {
			JsonObject m = member(g, uid);
			if (m != null) custom.add(entry(0, J.i(g, "ID"), J.s(g, "Name"), J.s(m, "UserLabel"), uid));
		}
		return J.ok(J.obj("SchoolGourps", school, "ClassGourps", classes, "TeacherGourps", teachers, "CustomGourps", custom));
	}

	static JsonObject member(JsonObject group, int uid) {
		for (JsonObject m : J.objs(J.arr(group, "Members"))) if (J.i(m, "UserID") == uid) return m;
		return null;
	}

	/** Whether the user belongs to a group of a type. */
	static boolean inGroup(Req r, int type, int id) {
		State st = r.state;
		JsonObject u = r.user();
		switch (type) {
		case 0:
			JsonObject g = st.byId("Groups", "ID", id);
			return g != null && member(g, r.uid()) != null;
		case 1:
			return id == st.schoolId();
		case 2:
			return st.clazz(id) != null && (st.isStaff(u) || st.classesOf(u, 2).contains(id));
		case 3:
			return id == st.schoolId() && st.isStaff(u);
		default:
			return false;
		}
	}

	static JsonObject comment(State st, JsonObject c, int uid) {
		long t = J.ms(c, "CreateDate");
		JsonArray likes = J.arr(c, "Likes");
		boolean reported = J.containsInt(J.arr(c, "ReportedBy"), uid);
		return J.obj("Befrom", "Android", "CommentID", J.i(c, "CommentID"), "Content", reported ? "已举报" : J.s(c, "Content"),
			"CreateDate", J.asp(t), "CreateDateValue", J.span(t), "IsLike", J.containsInt(likes, uid) ? 1 : 0, "IsLong", 0,
			"LikeCount", likes.size(), "UserID", J.i(c, "UserID"), "UserLabel", J.s(c, "UserLabel"),
			"UserName", st.name(J.i(c, "UserID")));
	}

	static JsonObject topic(State st, JsonObject tp, int uid) {
		long t = J.ms(tp, "CreateDate");
		JsonArray comments = new JsonArray();
		for (JsonObject c : J.objs(J.arr(tp, "Comments"))) comments.add(comment(st, c, uid));
		JsonArray files = new JsonArray();
		for (JsonObject f : J.objs(J.arr(tp, "Files")))
			files.add(J.obj("FileID", J.toInt(J.s(f, "URL"), J.i(f, "FileID")), "Type", J.i(f, "Type"), "URL", J.s(f, "URL"),
				"Name", J.has(f, "Name") ? J.s(f, "Name") : ""));
		JsonArray likes = J.arr(tp, "Likes");
		String content = J.s(tp, "Content");
		return J.obj("Befrom", J.s(tp, "Befrom"), "CommentCount", comments.size(), "Comments", comments, "Content", content,
			"CreateDate", J.asp(t), "CreateDateValue", J.span(t), "Files", files, "GroupType", J.i(tp, "GroupType"),
			"IsLike", J.containsInt(likes, uid) ? 1 : 0, "IsLong", content != null && content.length() > 140 ? 1 : 0,
			"LikeCount", likes.size(), "SourceTopicID", 0, "SourceTopicUserID", null, "SourceTopicUserLabel", null,
			"SourceTopicUserName", null, "State", J.i(tp, "State"), "TopicID", J.i(tp, "TopicID"), "Type", J.i(tp, "Type"),
			"UserGroupID", J.i(tp, "UserGroupID"), "UserID", J.i(tp, "UserID"), "UserLabel", J.s(tp, "UserLabel"),
			"UserName", st.name(J.i(tp, "UserID")));
	}

	static JsonObject searchTopic(Req r) {
		int type = r.num("grouptype", 0), id = r.num("groupid", 0);
		if (!inGroup(r, type, id)) return J.fail("你不是该群的成员");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject tp : J.objs(r.state.list("Topics")))
			if (J.i(tp, "GroupType") == type && J.i(tp, "UserGroupID") == id && !J.containsInt(J.arr(tp, "ReportedBy"), r.uid()))
				l.add(tp);
		l = State.newestFirst(l, "CreateDate");
		JsonArray items = new JsonArray();
		for (JsonObject tp : J.page(l, r.num("page", 1), r.num("size", 10))) items.add(topic(r.state, tp, r.uid()));
		return J.ok(J.obj("Items", items, "Total", l.size()));
	}

	/** One topic per chosen group; files come from a websocket upload. */
	static JsonObject publish(Req r) {
		State st = r.state;
		String content = r.str("content", "").trim();
		JsonArray files = new JsonArray();
		JsonElement fe = J.parse(r.str("files"));
		if (fe != null && fe.isJsonArray()) {
			for (JsonObject f : J.objs(fe.getAsJsonArray())) {
				State.Upload up = st.uploads.get(String.valueOf(J.s(f, "URL")));
				if (up == null || !up.complete()) return J.fail("文件未上传完成：" + J.s(f, "URL"));
				files.add(J.obj("FileID", J.toInt(J.s(f, "URL"), 0), "Type", J.i(f, "Type"), "URL", J.s(f, "URL"), "Name", ""));
			}
		}
		if (content.isEmpty() && files.size() == 0) return J.fail("内容不能为空");
		JsonElement ge = J.parse(r.str("groups"));
		if (ge == null || !ge.isJsonArray() || ge.getAsJsonArray().size() == 0) return J.fail("请选择发布的群");
		List<JsonObject> targets = J.objs(ge.getAsJsonArray());
		for (JsonObject g : targets)
			if (!inGroup(r, J.i(g, "GroupType"), J.i(g, "UserGroupID"))) return J.fail("你不是该群的成员");
		int type = files.size() == 0 ? 0 : J.i(files.get(0).getAsJsonObject(), "Type");
		for (JsonObject g : targets) {
			String label = J.has(g, "UserLabel") && !J.s(g, "UserLabel").isEmpty() ? J.s(g, "UserLabel") : st.label(r.user(), r.role());
			st.list("Topics").add(J.obj("TopicID", st.newId(), "GroupType", J.i(g, "GroupType"), "UserGroupID", J.i(g, "UserGroupID"),
				"Type", type, "UserID", r.uid(), "UserLabel", label, "Content", content, "CreateDate", J.asp(J.now()),
				"State", 0, "Befrom", r.str("beform", "Android"), "Files", files.deepCopy(), "Likes", new JsonArray(),
				"Comments", new JsonArray()));
		}
		return J.ok(null, "发布成功");
	}

	static JsonObject topicById(Req r, int id) {
		JsonObject tp = r.state.byId("Topics", "TopicID", id);
		return tp != null && inGroup(r, J.i(tp, "GroupType"), J.i(tp, "UserGroupID")) ? tp : null;
	}

	/** [topic, comment] for a comment id, or null. */
	static JsonObject[] commentById(Req r, int id) {
		for (JsonObject tp : J.objs(r.state.list("Topics")))
			for (JsonObject c : J.objs(J.arr(tp, "Comments")))
				if (J.i(c, "CommentID") == id && inGroup(r, J.i(tp, "GroupType"), J.i(tp, "UserGroupID")))
					return new JsonObject[] {tp, c};
		return null;
	}

	static JsonObject comment(Req r) {
		JsonObject tp = topicById(r, r.num("topicid", 0));
		String content = r.str("content", "").trim();
		JsonObject post = tp == null ? boardPost(r, r.num("topicid", 0)) : null;
		if (post != null) return reply(r, post, content);
		if (tp == null) return J.fail("话题不存在");
		if (J.i(tp, "State") == 1) return J.fail("该话题已关闭评论");
		if (content.isEmpty()) return J.fail("评论内容不能为空");
		int id = r.state.newId();
		J.arr(tp, "Comments").add(J.obj("CommentID", id, "UserID", r.uid(), "UserLabel", r.state.label(r.user(), r.role()),
			"Content", content, "CreateDate", J.asp(J.now()), "Likes", new JsonArray()));
		return J.ok(String.valueOf(id), "评论成功");
	}

	/** Likes a comment, or takes the like back. */
	static JsonObject like(Req r) {
		JsonObject[] tc = commentById(r, r.num("commentid", 0));
		if (tc == null) tc = boardReply(r, r.num("commentid", 0));
		if (tc == null) return J.fail("评论不存在");
		JsonArray likes = J.arr(tc[1], "Likes");
		if (J.containsInt(likes, r.uid())) J.removeInt(likes, r.uid());
		else likes.add(r.uid());
		return J.ok(null);
	}

	static JsonObject report(Req r) {
		JsonObject target;
		if (r.str("commentid") != null) {
			JsonObject[] tc = commentById(r, r.num("commentid", 0));
			if (tc == null) tc = boardReply(r, r.num("commentid", 0));
			target = tc == null ? null : tc[1];
		} else {
			target = topicById(r, r.num("topicid", 0));
			if (target == null) target = boardPost(r, r.num("topicid", 0));
		}
		if (target == null) return J.fail("内容不存在");
		if (!J.containsInt(J.arr(target, "ReportedBy"), r.uid())) J.arr(target, "ReportedBy").add(r.uid());
		r.state.list("Reports").add(J.obj("UserID", r.uid(), "CommentID", r.num("commentid", 0), "TopicID", r.num("topicid", 0),
			"Date", J.asp(J.now())));
		return J.ok(null, "举报成功");
	}

	/** The author deletes a topic; a comment may go by its author or the topic's. */
	static JsonObject delete(Req r) {
		if (r.str("commentid") != null) {
			JsonObject[] tc = commentById(r, r.num("commentid", 0));
			JsonObject[] br = tc == null ? boardReply(r, r.num("commentid", 0)) : null;
			if (br != null) {
				if (J.i(br[1], "PublisherID") != r.uid() && J.i(br[0], "PublisherID") != r.uid()) return J.fail("只能删除自己发布的内容");
				r.state.list("ClassBoard").remove(br[1]);
				return J.ok(null, "删除成功");
			}
			if (tc == null) return J.fail("评论不存在");
			if (J.i(tc[1], "UserID") != r.uid() && J.i(tc[0], "UserID") != r.uid()) return J.fail("只能删除自己发布的内容");
			JsonArray cs = J.arr(tc[0], "Comments");
			cs.remove(tc[1]);
			return J.ok(null, "删除成功");
		}
		JsonObject post = boardPost(r, r.num("topicid", 0));
		if (post != null) {
			if (J.i(post, "PublisherID") != r.uid()) return J.fail("只能删除自己发布的内容");
			for (JsonObject q : J.objs(r.state.list("ClassBoard")))
				if (J.i(q, "ParentID") == J.i(post, "ID")) r.state.list("ClassBoard").remove(q);
			r.state.list("ClassBoard").remove(post);
			return J.ok(null, "删除成功");
		}
		JsonObject tp = topicById(r, r.num("topicid", 0));
		if (tp == null) return J.fail("话题不存在");
		if (J.i(tp, "UserID") != r.uid()) return J.fail("只能删除自己发布的内容");
		r.state.list("Topics").remove(tp);
		return J.ok(null, "删除成功");
	}

	static JsonObject state(Req r, int state) {
		JsonObject tp = topicById(r, r.num("topicid", 0));
		if (tp == null && boardPost(r, r.num("topicid", 0)) != null) return J.fail("班级留言不能关闭评论");
		if (tp == null) return J.fail("话题不存在");
		if (J.i(tp, "UserID") != r.uid()) return J.fail("只有发布者可以操作");
		tp.addProperty("State", state);
		return J.ok(null, state == 1 ? "已关闭评论" : "已打开评论");
	}

	// ---- class message board ----

	static JsonObject post(State st, JsonObject p, JsonArray replies, int total, int uid) {
		long t = J.ms(p, "PublishTime");
		boolean reported = J.containsInt(J.arr(p, "ReportedBy"), uid);
		return J.obj("ID", J.i(p, "ID"), "MsgContent", reported ? "已举报" : J.s(p, "MsgContent"), "ParentID", J.i(p, "ParentID"),
			"PublisherID", J.i(p, "PublisherID"), "PublisherName", st.name(J.i(p, "PublisherID")), "PublishTime", J.asp(t),
			"PublishTimeSpan", J.span(t), "Status", J.i(p, "Status"), "TermID", st.termId(), "ClassID", J.i(p, "ClassID"),
			"TotalRecord", total, "StudentID", J.i(p, "StudentID"), "ManageModel", null, "ReplyList", replies);
	}

	static boolean boardMember(Req r, int cls) {
		return r.state.isStaff(r.user()) || r.state.classesOf(r.user(), 2).contains(cls);
	}

	static JsonObject board(Req r) {
		State st = r.state;
		int cls = r.num("classID", 0);
		JsonObject c = st.clazz(cls);
		if (c == null) return J.fail("班级不存在");
		if (J.b(c, "BoardClosed") || !boardMember(r, cls)) {
			JsonObject off = J.ok(new JsonArray(), "班级留言板未开通");
			off.addProperty("Code", "false");
			return off;
		}
		List<JsonObject> top = new ArrayList<JsonObject>();
		for (JsonObject p : J.objs(st.list("ClassBoard")))
			if (J.i(p, "ClassID") == cls && J.i(p, "ParentID") == 0 && !J.containsInt(J.arr(p, "ReportedBy"), r.uid())) top.add(p);
		top = State.newestFirst(top, "PublishTime");
		JsonArray a = new JsonArray();
		for (JsonObject p : J.page(top, r.num("topicPageIndex", 1), r.num("topicPageSize", 5))) {
			List<JsonObject> rs = new ArrayList<JsonObject>();
			for (JsonObject q : J.objs(st.list("ClassBoard"))) if (J.i(q, "ParentID") == J.i(p, "ID")) rs.add(q);
			List<JsonObject> oldest = State.newestFirst(rs, "PublishTime");
			java.util.Collections.reverse(oldest);
			JsonArray replies = new JsonArray();
			for (JsonObject q : J.page(oldest, r.num("replyPageIndex", 1), r.num("replyPageSize", 200)))
				replies.add(post(st, q, new JsonArray(), rs.size(), r.uid()));
			a.add(post(st, p, replies, top.size(), r.uid()));
		}
		return J.ok(a);
	}

	/** A board post the user may see; the app opens posts in the topic screen, so topic calls reach it. */
	static JsonObject boardPost(Req r, int id) {
		JsonObject p = r.state.byId("ClassBoard", "ID", id);
		return p != null && J.i(p, "ParentID") == 0 && boardMember(r, J.i(p, "ClassID")) ? p : null;
	}

	/** [post, reply] for a reply id, or null. */
	static JsonObject[] boardReply(Req r, int id) {
		JsonObject q = r.state.byId("ClassBoard", "ID", id);
		JsonObject p = q == null || J.i(q, "ParentID") == 0 ? null : boardPost(r, J.i(q, "ParentID"));
		return p == null ? null : new JsonObject[] {p, q};
	}

	/** A comment on a board post is a reply to it. */
	static JsonObject reply(Req r, JsonObject post, String content) {
		if (J.b(r.state.clazz(J.i(post, "ClassID")), "BoardClosed")) return J.fail("班级留言板未开通");
		if (content.isEmpty()) return J.fail("评论内容不能为空");
		int id = r.state.newId();
		r.state.list("ClassBoard").add(J.obj("ID", id, "ClassID", J.i(post, "ClassID"), "ParentID", J.i(post, "ID"),
			"PublisherID", r.uid(), "MsgContent", content, "PublishTime", J.asp(J.now()), "StudentID", 0, "Status", 0));
		return J.ok(String.valueOf(id), "评论成功");
	}

	static JsonObject addBoard(Req r) {
		State st = r.state;
		int cls = r.num("ClassID", 0);
		JsonObject c = st.clazz(cls);
		String content = r.str("MsgContent", "").trim();
		if (c == null) return J.fail("班级不存在");
		if (J.b(c, "BoardClosed") || !boardMember(r, cls)) return J.fail("班级留言板未开通");
		if (content.isEmpty()) return J.fail("内容不能为空");
		int parent = r.num("ParentID", 0);
		if (parent != 0 && st.byId("ClassBoard", "ID", parent) == null) return J.fail("留言不存在");
		st.list("ClassBoard").add(J.obj("ID", st.newId(), "ClassID", cls, "ParentID", parent, "PublisherID", r.uid(),
			"MsgContent", content, "PublishTime", J.asp(J.now()), "StudentID", r.num("StudentID", 0), "Status", 0));
		return J.ok(null, "发布成功");
	}
}
