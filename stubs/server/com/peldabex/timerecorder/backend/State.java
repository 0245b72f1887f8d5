package com.peldabex.timerecorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory state of the backend replacement (stubs/server): the seed (stubs/server/seed.json),
 * changed in place by the calls, plus sessions, uploaded files and the SMS codes that were "sent".
 * Tests read it through BackendServer.state().
 */
public class State {

	public static final String SEED = "stubs/server/seed.json";

	/** The seed after moving its dates to today; the lists (Users, Records, Chats, ...) change as calls come in. */
	public final JsonObject data;
	/** Sessions by ASP.NET_SessionId. */
	public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** Files received over the websocket, by FileID. */
	public final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
	/** Last code "sent by SMS" per mobile number (there is no SMS; forgetpassword2 checks it). */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** HZ_TOKEN cookie value to user id. */
	final Map<String, Integer> tokens = new ConcurrentHashMap<String, Integer>();

	private int nextId = 100000;
	private int nextFileId = 710000;

	/** One login (or anonymous) session. */
	public static class Session {
		public final String id;
		public Integer userId;
		/** Current role: 1 staff, 2 family. */
		public int role;
		public int relationId;
		String resetMobile, resetCode;
		boolean resetVerified;

		Session(String id) {
			this.id = id;
		}
	}

	/** A file sent over the websocket. */
	public static class Upload {
		public final String fileId;
		public final String fileName;
		public final int size;
		public final int pageSize;
		public final int pages;
		public final byte[] bytes;
		final boolean[] got;
		/** Page indexes in the order they arrived. */
		public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
		public Integer userId;

		Upload(String fileId, String fileName, int size, int pageSize, Integer userId) {
			this.fileId = fileId;
			this.fileName = fileName;
			this.size = size;
			this.pageSize = pageSize;
			this.pages = (size + pageSize - 1) / pageSize;
			this.bytes = new byte[size];
			this.got = new boolean[pages];
			this.userId = userId;
		}

		public synchronized boolean complete() {
			for (boolean g : got) if (!g) return false;
			return true;
		}
	}

	State() throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
		data = J.parse(text).getAsJsonObject();
		LocalDate seedDay = LocalDate.parse(J.s(data, "SeedDay"));
		long days = ChronoUnit.DAYS.between(seedDay, LocalDate.now());
		shiftDates(data, days);
		// Items of "today" that would lie ahead of now are put just before it, so new posts list first.
		long now = J.now();
		String[][] dated = {{"Records", "Date"}, {"Chats", "Created"}, {"Notices", "Created"}, {"Topics", "CreateDate"},
			{"ClassBoard", "PublishTime"}, {"Assessments", "Date"}};
		for (String[] d : dated)
			for (JsonObject o : J.objs(list(d[0])))
				if (J.ms(o, d[1]) > now) o.addProperty(d[1], J.asp(now - 60000));
	}

	private static final Pattern ASP = Pattern.compile("^/Date\\((-?\\d+)\\)/$");

	/** Moves every "/Date(ms)/" (written as UTC wall-clock) by whole days to local time. */
	private static void shiftDates(JsonElement e, long days) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				JsonElement v = en.getValue();
				if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
					String moved = shift(v.getAsString(), days);
					if (moved != null) en.setValue(new JsonPrimitive(moved));
				} else {
					shiftDates(v, days);
				}
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int k = 0; k < a.size(); k++) {
				JsonElement v = a.get(k);
				if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
					String moved = shift(v.getAsString(), days);
					if (moved != null) a.set(k, new JsonPrimitive(moved));
				} else {
					shiftDates(v, days);
				}
			}
		}
	}

	private static String shift(String s, long days) {
		Matcher m = ASP.matcher(s);
		if (!m.matches()) return null;
		LocalDateTime wall = LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(m.group(1))), ZoneOffset.UTC);
		return J.asp(wall.plusDays(days).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}

	// ---- public read helpers for tests ----

	/** A top-level list of the state, e.g. "Users", "Records", "Chats", "Notices", "Topics", "Orders". */
	public JsonArray list(String name) {
		return J.arr(data, name);
	}

	/** A seeded or created user by user name or mobile. */
	public JsonObject user(String userName) {
		for (JsonObject u : J.objs(list("Users")))
			if (userName.equals(J.s(u, "UserName")) || userName.equals(J.s(u, "Mobile"))) return u;
		return null;
	}

	// ---- ids, sessions ----

	synchronized int newId() {
		return ++nextId;
	}

	synchronized String newFileId() {
		return String.valueOf(++nextFileId);
	}

	Session newSession() {
		Session s = new Session(UUID.randomUUID().toString().replace("-", "").substring(0, 24));
		sessions.put(s.id, s);
		return s;
	}

	Session session(String id) {
		Session s = sessions.get(id);
		if (s == null) {
			s = new Session(id);
			sessions.put(id, s);
		}
		return s;
	}

	// ---- lookups ----

	JsonObject byId(String list, String key, int id) {
		for (JsonObject o : J.objs(list(list))) if (J.i(o, key) == id) return o;
		return null;
	}

	JsonObject userById(int id) {
		return byId("Users", "UserID", id);
	}

	JsonObject student(int id) {
		return byId("Students", "StudentID", id);
	}

	JsonObject clazz(int id) {
		return byId("Classes", "ClassID", id);
	}

	JsonObject grade(int id) {
		return byId("Grades", "GradeID", id);
	}

	JsonObject dept(int id) {
		return byId("Departments", "Dept_ID", id);
	}

	JsonObject family(int id) {
		return byId("Families", "FamilyID", id);
	}

	JsonObject school() {
		return data.getAsJsonObject("School");
	}

	int schoolId() {
		return J.i(school(), "SchoolID");
	}

	int termId() {
		return J.i(school(), "TermID");
	}

	/** Name of a user, student, class or department id (the id ranges do not overlap). */
	String name(int id) {
		JsonObject o = userById(id);
		if (o != null) return J.s(o, "RealName");
		o = student(id);
		if (o != null) return J.s(o, "RealName");
		o = clazz(id);
		if (o != null) return J.s(o, "ClassName");
		o = dept(id);
		if (o != null) return J.s(o, "School_Dept_Name");
		for (JsonObject f : J.objs(list("Families")))
			for (JsonObject m : J.objs(J.arr(f, "Members")))
				if (J.i(m, "UserID") == id && J.has(m, "RealName")) return J.s(m, "RealName");
		return "";
	}

	List<JsonObject> children(JsonObject user) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		int fam = J.i(user, "FamilyID");
		if (fam == 0) return r;
		for (JsonObject s : J.objs(list("Students"))) if (J.i(s, "FamilyID") == fam) r.add(s);
		return r;
	}

	List<JsonObject> studentsOfClass(int classId) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject s : J.objs(list("Students"))) if (J.i(s, "ClassID") == classId) r.add(s);
		return r;
	}

	List<JsonObject> teachersOfClass(int classId) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject u : J.objs(list("Users")))
			if (J.has(u, "ClassIDs") && J.containsInt(J.arr(u, "ClassIDs"), classId)) r.add(u);
		return r;
	}

	boolean isStaff(JsonObject u) {
		for (JsonObject r : J.objs(J.arr(u, "Roles"))) if (J.i(r, "Type") == 1) return true;
		return false;
	}

	/** Classes a user sees in the given role: taught classes (1) or the children's classes (2). */
	Set<Integer> classesOf(JsonObject u, int role) {
		Set<Integer> r = new LinkedHashSet<Integer>();
		if (role == 1) {
			if (J.has(u, "ClassIDs")) r.addAll(J.ints(J.arr(u, "ClassIDs")));
		} else {
			for (JsonObject c : children(u)) if (J.i(c, "ClassID") != 0) r.add(J.i(c, "ClassID"));
		}
		return r;
	}

	/** Kinship of a user in their family ("妈妈"), or "". */
	String kinship(JsonObject u) {
		JsonObject f = family(J.i(u, "FamilyID"));
		if (f != null)
			for (JsonObject m : J.objs(J.arr(f, "Members")))
				if (J.i(m, "UserID") == J.i(u, "UserID")) return J.s(m, "Kinship");
		return "";
	}

	/** How a user is labelled in groups: the staff name, or child name plus kinship for a parent. */
	String label(JsonObject u, int role) {
		if (role == 2) {
			List<JsonObject> ch = children(u);
			if (!ch.isEmpty()) return J.s(ch.get(0), "RealName") + kinship(u);
		}
		return J.s(u, "RealName");
	}

	JsonObject roleOf(JsonObject u, int type) {
		for (JsonObject r : J.objs(J.arr(u, "Roles"))) if (J.i(r, "Type") == type) return r;
		return null;
	}

	/** The UserInfo the app keeps (cookie HZ_USER and login Data), for a user in a role. */
	JsonObject userInfo(JsonObject u, int role) {
		JsonObject school = school();
		JsonArray kids = new JsonArray();
		if (role == 2) {
			for (JsonObject c : children(u)) {
				kids.add(J.obj("ChildrenName", J.s(c, "RealName"), "ChildrenID", J.i(c, "StudentID"),
					"SchoolID", schoolId(),
					"TermID", termId(), "ClassID", J.i(c, "ClassID"), "Relation", kinship(u)));
			}
		}
		JsonArray roles = new JsonArray();
		for (JsonObject r : J.objs(J.arr(u, "Roles"))) roles.add(J.i(r, "Type"));
		JsonObject rel = roleOf(u, role);
		Set<Integer> classes = classesOf(u, role);
		JsonObject first = kids.size() > 0 ? kids.get(0).getAsJsonObject() : null;
		JsonObject info = J.obj(
			"Roles", roles,
			"Children", kids,
			"RealName", J.s(u, "RealName"),
			"Relation", role == 2 ? kinship(u) : "",
			"ChargeUserID", String.valueOf(J.i(u, "UserID")),
			"UserID", J.i(u, "UserID"),
			"IdentityType", role,
			"SchoolName", J.s(school, "SchoolName"),
			"Family", role == 2 ? J.obj("Children", kids.deepCopy()) : null,
			"SchoolID", String.valueOf(schoolId()),
			"TermID", String.valueOf(termId()),
			"ClassID", classes.isEmpty() ? "0" : String.valueOf(classes.iterator().next()),
			"FirstActive", J.b(u, "FirstActive"),
			"MachineID", "",
			"RelationID", rel == null ? 0 : J.i(rel, "ID"),
			"FamilyID", J.i(u, "FamilyID") == 0 ? null : String.valueOf(J.i(u, "FamilyID")),
			"ChildrenName", first == null ? null : J.s(first, "ChildrenName"),
			"ChildrenID", first == null ? null : String.valueOf(J.i(first, "ChildrenID")),
			"rank", rel == null ? "" : J.s(rel, "Role"),
			"kind", role == 1 ? "staff" : "family",
			"Privs", J.has(u, "Privs") ? J.arr(u, "Privs").deepCopy() : new JsonArray());
		return info;
	}

	// ---- receivers and who sees what ----

	/** Parses the app's receivers JSON; keys of any case become Name, ID, TermID, SchoolID, Type. */
	JsonArray receivers(String json) {
		JsonArray r = new JsonArray();
		JsonElement e = J.parse(json);
		if (e == null || !e.isJsonArray()) return r;
		for (JsonElement x : e.getAsJsonArray()) {
			if (!x.isJsonObject()) continue;
			JsonObject o = x.getAsJsonObject();
			JsonElement id = J.anyCase(o, "ID");
			JsonElement type = J.anyCase(o, "Type");
			JsonElement name = J.anyCase(o, "Name");
			JsonElement term = J.anyCase(o, "TermID");
			JsonElement school = J.anyCase(o, "SchoolID");
			int rid = id == null ? 0 : J.toInt(id.getAsString(), 0);
			int t = type == null ? 0 : J.toInt(type.getAsString(), 0);
			if (t == 0) t = student(rid) != null ? 6 : userById(rid) != null ? 2 : 4;
			r.add(J.obj("Name", name == null ? name(rid) : name.getAsString(), "ID", rid, "Type", t,
				"TermID", term == null ? null : term.getAsString(), "SchoolID", school == null ? null : school.getAsString()));
		}
		return r;
	}

	/** Students reached by receivers: students themselves and all students of chosen classes. */
	Set<Integer> studentsOf(JsonArray receivers) {
		Set<Integer> r = new LinkedHashSet<Integer>();
		for (JsonObject o : J.objs(receivers)) {
			int id = J.i(o, "ID");
			if (J.i(o, "Type") == 6 && student(id) != null) r.add(id);
			if (J.i(o, "Type") == 4 && clazz(id) != null)
				for (JsonObject s : studentsOfClass(id)) r.add(J.i(s, "StudentID"));
		}
		return r;
	}

	String receiverText(JsonArray receivers) {
		List<String> names = new ArrayList<String>();
		for (JsonObject o : J.objs(receivers)) names.add(J.has(o, "Name") ? J.s(o, "Name") : name(J.i(o, "ID")));
		return String.join("、", names);
	}

	/** Whether user sees an item by its author and receivers (no receivers: the whole school). */
	boolean sees(JsonObject user, int authorId, JsonArray receivers) {
		int uid = J.i(user, "UserID");
		if (authorId == uid || receivers == null || receivers.size() == 0) return true;
		Set<Integer> kids = new LinkedHashSet<Integer>();
		Set<Integer> classes = new LinkedHashSet<Integer>();
		for (JsonObject c : children(user)) {
			kids.add(J.i(c, "StudentID"));
			classes.add(J.i(c, "ClassID"));
		}
		if (J.has(user, "ClassIDs")) classes.addAll(J.ints(J.arr(user, "ClassIDs")));
		int dept = J.i(user, "DeptID");
		for (JsonObject r : J.objs(receivers)) {
			int id = J.i(r, "ID");
			switch (J.i(r, "Type")) {
			case 2:
				if (id == uid) return true;
				break;
			case 6:
				if (kids.contains(id)) return true;
				break;
			case 4:
				if (classes.contains(id) || (dept != 0 && id == dept)) return true;
				break;
			default:
				break;
			}
		}
		return false;
	}

	/** Items sorted newest first by a date field. */
	static List<JsonObject> newestFirst(List<JsonObject> l, final String dateKey) {
		List<JsonObject> r = new ArrayList<JsonObject>(l);
		Collections.sort(r, (a, b) -> Long.compare(J.ms(b, dateKey), J.ms(a, dateKey)));
		return r;
	}

}
