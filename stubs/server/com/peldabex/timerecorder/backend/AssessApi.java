package com.peldabex.timerecorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * assess controller of the backend replacement (stubs/server): the assessment item tree
 * ("AssessItems"), the assessments of children ("Assessments": stars per item and a remark) with
 * their summaries, and new assessments, which also appear on the timeline as type 5 records.
 */
class AssessApi {

	static void register(BackendServer s) {
		s.route("/assess/GetAssessItemTree", AssessApi::tree);
		s.route("/assess/TeacherCreate", AssessApi::create);
		s.route("/assess/FamilyCreate", AssessApi::create);
		s.route("/assess/GetParentAssessStarList", AssessApi::stars);
		s.route("/assess/GetAssessRemarkList", AssessApi::remarks);
		s.route("/Assess/GetFamilyChildrenAssess", AssessApi::children);
	}

	static JsonArray tree(State st, JsonArray items, JsonObject parent) {
		JsonArray a = new JsonArray();
		for (JsonObject it : J.objs(items)) {
			JsonObject o = J.obj("SchoolAssessItemID", J.i(it, "SchoolAssessItemID"), "SchoolID", st.schoolId(),
				"AssessItemName", J.s(it, "AssessItemName"), "ParentAssessItemID", parent == null ? 0 : J.i(parent, "SchoolAssessItemID"),
				"ParentAssessItemName", parent == null ? "" : J.s(parent, "AssessItemName"), "CheckUserID", 0, "CheckTime", null,
				"CheckStatus", 1, "IsClose", 0, "AssessItemIcon", J.s(it, "AssessItemIcon"), "CreateUserID", 0, "CreateTime", null,
				"ChildrenCount", "0", "ChildrenCountForStatusIsOne", "0", "UserCount", 0);
			o.add("AssessItemList", tree(st, J.arr(it, "AssessItemList"), it));
			a.add(o);
		}
		return a;
	}

	static JsonObject tree(Req r) {
		String school = r.str("SCHOOL_ID", "").split(",")[0].trim();
		if (!school.isEmpty() && J.toInt(school, -1) != r.state.schoolId()) return J.fail("学校不存在");
		return J.ok(tree(r.state, r.state.list("AssessItems"), null));
	}

	/** The item (and its parent) by id: [item, parent]. */
	static JsonObject[] item(State st, int id) {
		for (JsonObject p : J.objs(st.list("AssessItems"))) {
			if (J.i(p, "SchoolAssessItemID") == id) return new JsonObject[] {p, null};
			for (JsonObject c : J.objs(J.arr(p, "AssessItemList"))) if (J.i(c, "SchoolAssessItemID") == id) return new JsonObject[] {c, p};
		}
		return null;
	}

	static JsonObject create(Req r) {
		State st = r.state;
		JsonElement se = J.parse(r.str("star"));
		if (se == null || !se.isJsonArray() || se.getAsJsonArray().size() == 0) return J.fail("请选择评价项目");
		JsonArray stars = new JsonArray(), starList = new JsonArray();
		for (JsonObject s : J.objs(se.getAsJsonArray())) {
			JsonObject[] it = item(st, J.i(s, "AssessItemID"));
			if (it == null) return J.fail("评价项目不存在：" + J.i(s, "AssessItemID"));
			int level = Math.max(1, Math.min(5, J.i(s, "StarLevel")));
			stars.add(J.obj("AssessItemID", J.i(s, "AssessItemID"), "StarLevel", level));
			starList.add(J.obj("Level", level, "Title", J.s(it[0], "AssessItemName"), "AssessItemID", J.i(s, "AssessItemID")));
		}
		JsonArray rc = TimelineApi.receivers(r);
		List<Integer> kids = new ArrayList<Integer>(st.studentsOf(rc));
		if (r.role() == 2) {
			List<Integer> mine = new ArrayList<Integer>();
			for (JsonObject c : st.children(r.user())) mine.add(J.i(c, "StudentID"));
			kids.retainAll(mine);
		}
		if (kids.isEmpty()) return J.fail("请选择评价的孩子");
		String remark = r.str("Remark", "").trim();
		int level = r.num("RemarkLevel", 3);
		JsonObject rec = TimelineApi.add(r, 5, remark, null, null, rc);
		rec.add("StarList", starList);
		for (int kid : kids)
			st.list("Assessments").add(J.obj("RemarkID", st.newId(), "ChildrenID", kid, "AuthID", r.uid(),
				"Date", J.asp(J.now()), "Remark", remark, "RemarkLevel", level, "RecordID", J.i(rec, "Id"),
				"Stars", stars.deepCopy()));
		return J.ok(null, "上传成功");
	}

	static List<JsonObject> of(State st, int child) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject a : J.objs(st.list("Assessments"))) if (J.i(a, "ChildrenID") == child) l.add(a);
		return State.newestFirst(l, "Date");
	}

	/** Whether the user may read a child's assessments: a parent of it or staff of the school. */
	static boolean allowed(Req r, int child) {
		if (r.state.student(child) == null) return false;
		if (r.state.isStaff(r.user())) return true;
		for (JsonObject c : r.state.children(r.user())) if (J.i(c, "StudentID") == child) return true;
		return false;
	}

	/** Per item: the average level, how many assessed it and how often. */
	static JsonObject stars(Req r) {
		State st = r.state;
		int child = r.num("userID", 0);
		if (!allowed(r, child)) return J.fail("没有该孩子的评价");
		Map<Integer, int[]> sum = new LinkedHashMap<Integer, int[]>();
		Map<Integer, java.util.Set<Integer>> who = new LinkedHashMap<Integer, java.util.Set<Integer>>();
		Map<Integer, Integer> lastRemark = new LinkedHashMap<Integer, Integer>();
		for (JsonObject a : of(st, child))
			for (JsonObject s : J.objs(J.arr(a, "Stars"))) {
				int id = J.i(s, "AssessItemID");
				int[] v = sum.computeIfAbsent(id, k -> new int[2]);
				v[0] += J.i(s, "StarLevel");
				v[1]++;
				who.computeIfAbsent(id, k -> new java.util.HashSet<Integer>()).add(J.i(a, "AuthID"));
				lastRemark.putIfAbsent(id, J.i(a, "RemarkID"));
			}
		// in the order of the item tree, so that the items of one category follow each other
		Map<Integer, int[]> ordered = new LinkedHashMap<Integer, int[]>();
		for (JsonObject p : J.objs(st.list("AssessItems"))) {
			if (sum.containsKey(J.i(p, "SchoolAssessItemID"))) ordered.put(J.i(p, "SchoolAssessItemID"), sum.get(J.i(p, "SchoolAssessItemID")));
			for (JsonObject c : J.objs(J.arr(p, "AssessItemList")))
				if (sum.containsKey(J.i(c, "SchoolAssessItemID"))) ordered.put(J.i(c, "SchoolAssessItemID"), sum.get(J.i(c, "SchoolAssessItemID")));
		}
		JsonArray out = new JsonArray();
		int n = 0;
		for (Map.Entry<Integer, int[]> e : ordered.entrySet()) {
			JsonObject[] it = item(st, e.getKey());
			JsonObject parent = it[1];
			int level = Math.round((float) e.getValue()[0] / e.getValue()[1]);
			int parentLevel = level;
			if (parent != null) {
				int ps = 0, pc = 0;
				for (Map.Entry<Integer, int[]> f : sum.entrySet()) {
					JsonObject[] fi = item(st, f.getKey());
					if (fi[1] != null && J.i(fi[1], "SchoolAssessItemID") == J.i(parent, "SchoolAssessItemID")) {
						ps += f.getValue()[0];
						pc += f.getValue()[1];
					}
				}
				parentLevel = Math.round((float) ps / pc);
			}
			out.add(J.obj("StarID", ++n, "AssessItemID", e.getKey(), "AssessItemName", J.s(it[0], "AssessItemName"),
				"ParentAssessItemID", parent == null ? 0 : J.i(parent, "SchoolAssessItemID"),
				"ParentAssessItemName", parent == null ? "" : J.s(parent, "AssessItemName"), "StarLevel", level,
				"ParentStarLevel", parentLevel, "RemarkID", lastRemark.get(e.getKey()), "AssessItemIcon", J.s(it[0], "AssessItemIcon"),
				"UserCount", who.get(e.getKey()).size(), "AssessStarCount", e.getValue()[1]));
		}
		return J.ok(out);
	}

	static JsonObject remarks(Req r) {
		State st = r.state;
		int child = r.num("userID", 0);
		if (!allowed(r, child)) return J.fail("没有该孩子的评价");
		JsonArray out = new JsonArray();
		for (JsonObject a : of(st, child))
			out.add(J.obj("RemarkID", J.i(a, "RemarkID"), "Remark", J.s(a, "Remark"), "RemarkLevel", J.i(a, "RemarkLevel"),
				"PubTimeSpan", J.span(J.ms(a, "Date")), "Auth", st.name(J.i(a, "AuthID")), "Publisher", J.obj("MemberID", J.i(a, "AuthID"))));
		return J.ok(out);
	}

	/** The user's children with their average star level. */
	static JsonObject children(Req r) {
		State st = r.state;
		JsonArray out = new JsonArray();
		for (JsonObject c : st.children(r.user())) {
			int id = J.i(c, "StudentID");
			List<JsonObject> as = of(st, id);
			int sum = 0, n = 0;
			for (JsonObject a : as)
				for (JsonObject s : J.objs(J.arr(a, "Stars"))) {
					sum += J.i(s, "StarLevel");
					n++;
				}
			double avg = n == 0 ? 0 : (double) sum / n;
			out.add(J.obj("ChildrenID", id, "RealName", J.s(c, "RealName"), "StarLevel", (int) Math.round(avg),
				"AssessCount", as.size(), "TotalAssessPercentage", Math.round(avg * 10) / 10.0));
		}
		return J.ok(out);
	}
}
