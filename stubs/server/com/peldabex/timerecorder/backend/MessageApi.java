package com.peldabex.timerecorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * message controller of the backend replacement (stubs/server): chats between users (State list
 * "Chats"; a message to a child reaches its parents) and notices to classes or departments
 * ("Notices"), the message drawer that lists both, and sending.
 */
class MessageApi {

	static void register(BackendServer s) {
		s.route("/message/notifynew", MessageApi::drawer);
		s.route("/message/NotifyInfo", MessageApi::read);
		s.route("/message/schoolnotify", MessageApi::schoolNotices);
		s.route("/message/MessageContent", MessageApi::thread);
		s.route("/message/chatnew", MessageApi::chat);
		s.route("/message/send", MessageApi::send);
	}

	/** Whether a chat is addressed to the user, directly or through one of their children. */
	static boolean toMe(State st, JsonObject chat, JsonObject me) {
		int rec = J.i(chat, "RecUserID");
		if (rec == J.i(me, "UserID")) return true;
		for (JsonObject c : st.children(me)) if (J.i(c, "StudentID") == rec) return true;
		return false;
	}

	static boolean involves(State st, JsonObject chat, JsonObject me) {
		return J.i(chat, "SendUserID") == J.i(me, "UserID") || toMe(st, chat, me);
	}

	static int partner(JsonObject chat, int me) {
		return J.i(chat, "SendUserID") == me ? J.i(chat, "RecUserID") : J.i(chat, "SendUserID");
	}

	/** The chats between the user and a partner (user or student id), oldest first. */
	static List<JsonObject> thread(State st, JsonObject me, int p) {
		int uid = J.i(me, "UserID");
		JsonObject kid = st.student(p);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : J.objs(st.list("Chats"))) {
			int from = J.i(c, "SendUserID"), to = J.i(c, "RecUserID");
			boolean mine = from == uid && to == p;
			boolean theirs = from == p && toMe(st, c, me);
			boolean parentOfKid = kid != null && to == uid && st.userById(from) != null
				&& J.i(st.userById(from), "FamilyID") != 0 && J.i(st.userById(from), "FamilyID") == J.i(kid, "FamilyID");
			if (mine || theirs || parentOfKid) l.add(c);
		}
		return l;
	}

	static JsonObject messageRow(State st, JsonObject me, int role) {
		return J.obj("SendUserID", J.i(me, "UserID"), "SendUserType", 2, "SendType", 1, "TermID", st.termId(),
			"SchoolID", st.schoolId(), "LikeCount", 0, "ReplyCount", 0, "Status", 1, "Terminal", 2, "Location", "", "IsReply", false);
	}

	static JsonObject drawer(Req r) {
		State st = r.state;
		JsonObject me = r.user();
		int uid = r.uid();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		Map<Integer, JsonObject> last = new LinkedHashMap<Integer, JsonObject>();
		Map<Integer, Integer> unread = new LinkedHashMap<Integer, Integer>();
		for (JsonObject c : State.newestFirst(J.objs(st.list("Chats")), "Created")) {
			if (!involves(st, c, me)) continue;
			int p = partner(c, uid);
			if (!last.containsKey(p)) last.put(p, c);
			if (toMe(st, c, me) && J.i(c, "SendUserID") != uid && !J.b(c, "Read")) unread.merge(p, 1, Integer::sum);
		}
		for (Map.Entry<Integer, JsonObject> e : last.entrySet()) {
			JsonObject c = e.getValue();
			int p = e.getKey();
			long t = J.ms(c, "Created");
			JsonObject row = messageRow(st, me, r.role());
			J.put(row, "ID", J.i(c, "ID"));
			J.put(row, "MessageEntranceID", p);
			J.put(row, "MessageType", 2);
			J.put(row, "RecUserID", p);
			J.put(row, "RecUserType", st.student(p) != null ? 6 : 2);
			J.put(row, "RecUserName", st.name(p));
			J.put(row, "MessageCount", unread.getOrDefault(p, 0));
			J.put(row, "Created", J.asp(t));
			J.put(row, "ApartdDate", J.span(t));
			J.put(row, "Auth", st.name(p));
			J.put(row, "Receivers", st.name(p));
			J.put(row, "MessageContent", J.s(c, "Content"));
			rows.add(row);
		}
		for (JsonObject n : J.objs(st.list("Notices"))) {
			if (J.i(n, "SendUserID") == uid || !st.sees(me, J.i(n, "SendUserID"), J.arr(n, "Receivers"))) continue;
			rows.add(noticeRow(st, n, me));
		}
		rows.sort((a, b) -> Long.compare(J.ms(b, "Created"), J.ms(a, "Created")));
		return J.ok(J.array(J.page(rows, r.num("page", 1), r.num("size", 10))));
	}

	static String auth(State st, int userId) {
		JsonObject u = st.userById(userId);
		JsonObject role = u == null ? null : st.roleOf(u, 1);
		return st.name(userId) + "|" + (role == null ? J.s(st.school(), "SchoolName") : J.s(role, "Role"));
	}

	static JsonObject noticeRow(State st, JsonObject n, JsonObject me) {
		long t = J.ms(n, "Created");
		int type = J.i(n, "MessageType") == 3 ? 3 : 1;
		int sender = J.i(n, "SendUserID");
		JsonObject row = messageRow(st, me, 0);
		J.put(row, "ID", J.i(n, "ID"));
		J.put(row, "MessageEntranceID", J.i(n, "ID"));
		J.put(row, "MessageType", type);
		J.put(row, "SendUserID", sender);
		J.put(row, "RecUserID", type == 3 ? 0 : sender);
		J.put(row, "RecUserType", 2);
		J.put(row, "RecUserName", st.name(sender));
		J.put(row, "MessageCount", J.containsInt(J.arr(n, "ReadBy"), J.i(me, "UserID")) ? 0 : 1);
		J.put(row, "Created", J.asp(t));
		J.put(row, "ApartdDate", J.span(t));
		J.put(row, "Auth", auth(st, sender));
		J.put(row, "Receivers", st.receiverText(J.arr(n, "Receivers")));
		J.put(row, "MessageContent", J.s(n, "Content"));
		return row;
	}

	/** Marks a notice read. */
	static JsonObject read(Req r) {
		JsonObject n = r.state.byId("Notices", "ID", r.num("id", 0));
		if (n == null) return J.fail("通知不存在");
		if (!J.containsInt(J.arr(n, "ReadBy"), r.uid())) J.arr(n, "ReadBy").add(r.uid());
		return J.ok(null);
	}

	static JsonObject notify(State st, JsonObject n) {
		long t = J.ms(n, "Created");
		return J.obj("ID", J.i(n, "ID"), "SendUserID", J.i(n, "SendUserID"), "SendUserType", 2, "SendType", 1, "InitiateType", 1,
			"MessageType", J.i(n, "MessageType") == 3 ? 3 : 1, "Status", J.arr(n, "ReadBy").size(), "CheckUserID", 0,
			"CheckDate", null, "CheckStatus", 1, "Terminal", 2, "Auth", auth(st, J.i(n, "SendUserID")), "Location", "",
			"Receivers", st.receiverText(J.arr(n, "Receivers")), "SchoolID", st.schoolId(), "StudentID", 0,
			"Created", J.asp(t), "ApartdDate", J.span(t), "Content", J.s(n, "Content"), "IsReply", false,
			"RecUserID", 0, "RecUserType", 4, "NeedCallback", false, "CallbackInfo", "");
	}

	/** Notices of the school the user sent or receives, newest first. */
	static JsonObject schoolNotices(Req r) {
		State st = r.state;
		if (r.num("id", st.schoolId()) != st.schoolId()) return J.fail("学校不存在");
		JsonArray a = new JsonArray();
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject n : J.objs(st.list("Notices")))
			if (st.sees(r.user(), J.i(n, "SendUserID"), J.arr(n, "Receivers"))) l.add(n);
		for (JsonObject n : J.page(State.newestFirst(l, "Created"), r.num("page", 1), r.num("size", 20))) a.add(notify(st, n));
		return J.ok(a);
	}

	/** A chat thread, newest first (page 2 is older); reading marks it read. */
	static JsonObject thread(Req r) {
		State st = r.state;
		int p = r.num("recUserID", 0);
		List<JsonObject> l = State.newestFirst(thread(st, r.user(), p), "Created");
		JsonArray a = new JsonArray();
		for (JsonObject c : J.page(l, r.num("page", 1), r.num("size", 20))) {
			long t = J.ms(c, "Created");
			if (J.i(c, "SendUserID") != r.uid()) c.addProperty("Read", true);
			a.add(J.obj("ID", J.i(c, "ID"), "SendUserID", J.i(c, "SendUserID"), "SendUserType", 2, "SendType", 1, "InitiateType", 1,
				"MessageType", 2, "Status", 1, "CheckUserID", 0, "CheckDate", null, "CheckStatus", 1, "Terminal", 2,
				"Auth", st.name(J.i(c, "SendUserID")), "Location", "", "Receivers", st.name(J.i(c, "RecUserID")),
				"SchoolID", st.schoolId(), "StudentID", st.student(J.i(c, "RecUserID")) != null ? J.i(c, "RecUserID") : 0,
				"Created", J.asp(t), "ApartdDate", J.span(t), "Content", J.s(c, "Content"), "IsReply", false,
				"RecUserID", J.i(c, "RecUserID"), "RecUserType", st.student(J.i(c, "RecUserID")) != null ? 6 : 2,
				"NeedCallback", false, "CallbackInfo", ""));
		}
		return J.ok(a);
	}

	static JsonObject addChat(Req r, int to, String content) {
		JsonObject c = J.obj("ID", r.state.newId(), "SendUserID", r.uid(), "RecUserID", to, "Content", content,
			"Created", J.asp(J.now()), "Read", false);
		r.state.list("Chats").add(c);
		return c;
	}

	static JsonObject chat(Req r) {
		int to = r.num("RecUserID", 0);
		String content = r.str("content", "").trim();
		if (content.isEmpty()) return J.fail("内容不能为空");
		if (r.state.userById(to) == null && r.state.student(to) == null) return J.fail("接收人不存在");
		addChat(r, to, content);
		return J.ok(new JsonArray());
	}

	/** Users and children each get a chat message; classes and departments together get one notice. */
	static JsonObject send(Req r) {
		State st = r.state;
		String content = r.str("content", "").trim();
		if (content.isEmpty()) return J.fail("内容不能为空");
		JsonArray rc = st.receivers(r.str("receivers"));
		if (rc.size() == 0) return J.fail("请选择接收人");
		JsonArray groups = new JsonArray();
		for (JsonObject o : J.objs(rc)) {
			int id = J.i(o, "ID");
			if (J.i(o, "Type") == 4) groups.add(o);
			else if (st.userById(id) != null || st.student(id) != null) addChat(r, id, content);
			else return J.fail("接收人不存在：" + id);
		}
		if (groups.size() > 0)
			st.list("Notices").add(J.obj("ID", st.newId(), "SendUserID", r.uid(), "MessageType", 1, "Content", content,
				"Created", J.asp(J.now()), "Receivers", groups, "ReadBy", new JsonArray()));
		return J.ok(null, "发送成功");
	}
}
