package com.peldabex.timerecorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * school, SchoolInfo, StudentInfo, class, dept, Card and Plan controllers of the backend
 * replacement (stubs/server): the school tree, classes and members, departments, attendance
 * punches and card machines, and course plans, all from the State lists.
 */
class SchoolApi {

	static void register(BackendServer s) {
		s.route("/school/SearchSchoolTreeAndTeacher", SchoolApi::gradeTree);
		s.route("/school/searchschoolstudent", SchoolApi::students);
		s.route("/school/searchschooltree", SchoolApi::schoolTree);
		s.route("/SchoolInfo/GetSchoolInfo", SchoolApi::schoolInfo);
		s.route("/SchoolInfo/GetLeadership", SchoolApi::leader);
		s.route("/StudentInfo/GetStudentInfo", SchoolApi::studentInfo);
		s.route("/class/members", SchoolApi::members);
		s.route("/dept/search", SchoolApi::depts);
		s.route("/Dept/GetDeptUser", SchoolApi::deptUsers);
		s.route("/Card/ManageHistory", SchoolApi::manageHistory);
		s.route("/Card/GetClassHistoryList", SchoolApi::classHistory);
		s.route("/Card/GetUserHistoryList", SchoolApi::userHistory);
		s.route("/Card/GetMachineList", SchoolApi::machines);
		s.route("/Plan/SearchSchoolClassPlan", SchoolApi::plans);
	}

	static boolean wrongSchool(Req r, String param) {
		String v = r.str(param);
		return v != null && !v.isEmpty() && J.toInt(v, -1) != r.state.schoolId();
	}

	static List<JsonObject> sorted(State st, String list, String order) {
		List<JsonObject> l = J.objs(st.list(list));
		l.sort((a, b) -> Integer.compare(J.i(a, order), J.i(b, order)));
		return l;
	}

	static JsonObject gradeTree(Req r) {
		State st = r.state;
		if (wrongSchool(r, "SchoolID")) return J.fail("学校不存在");
		JsonArray grades = new JsonArray();
		for (JsonObject g : sorted(st, "Grades", "DisplayOrder")) {
			JsonArray classes = new JsonArray();
			for (JsonObject c : sorted(st, "Classes", "DisplayOrder")) {
				if (J.i(c, "GradeID") != J.i(g, "GradeID")) continue;
				int cid = J.i(c, "ClassID");
				JsonArray teachers = new JsonArray();
				for (JsonObject t : st.teachersOfClass(cid))
					teachers.add(J.obj("TeacherID", J.i(t, "UserID"), "RealName", J.s(t, "RealName"), "HeadImage", "", "ClassID", cid));
				List<JsonObject> kids = st.studentsOfClass(cid);
				int active = 0;
				for (JsonObject k : kids) active += J.i(k, "Active");
				classes.add(J.obj("ClassID", cid, "TermID", st.termId(), "ClassName", J.s(c, "ClassName"), "GradeID", J.i(g, "GradeID"),
					"StudentCount", kids.size(), "ActiveCount", active, "DisplayOrder", J.i(c, "DisplayOrder"),
					"InviteCount", kids.size() - active, "Teachers", teachers));
			}
			grades.add(J.obj("GradeID", J.i(g, "GradeID"), "GradeName", J.s(g, "GradeName"), "SchoolID", st.schoolId(),
				"TermID", st.termId(), "ClassCount", classes.size(), "DisplayOrder", J.i(g, "DisplayOrder"), "Classs", classes));
		}
		return J.ok(grades);
	}

	static JsonObject students(Req r) {
		State st = r.state;
		if (wrongSchool(r, "schoolID")) return J.fail("学校不存在");
		JsonArray a = new JsonArray();
		for (JsonObject s : J.objs(st.list("Students"))) {
			if (J.i(s, "ClassID") == 0) continue;
			a.add(J.obj("RealName", J.s(s, "RealName"), "ID", J.i(s, "StudentID"), "UserID", 0, "Status", J.i(s, "Active"),
				"ClassID", J.i(s, "ClassID"), "Type", "", "IsChosen", false, "SchoolDeptID", 0, "SchoolDeptName", "",
				"TermID", st.termId()));
		}
		return J.ok(a);
	}

	static JsonObject schoolTree(Req r) {
		State st = r.state;
		JsonArray grades = new JsonArray();
		for (JsonObject g : sorted(st, "Grades", "DisplayOrder")) {
			JsonArray classes = new JsonArray();
			for (JsonObject c : sorted(st, "Classes", "DisplayOrder"))
				if (J.i(c, "GradeID") == J.i(g, "GradeID"))
					classes.add(J.obj("ID", J.i(c, "ClassID"), "Name", J.s(c, "ClassName"), "TermID", st.termId(), "Child", new JsonArray()));
			grades.add(J.obj("ID", J.i(g, "GradeID"), "Name", J.s(g, "GradeName"), "TermID", st.termId(), "Child", classes));
		}
		return J.ok(J.obj("ID", st.schoolId(), "Name", J.s(st.school(), "SchoolName"), "TermID", st.termId(), "Child", grades));
	}

	static JsonObject schoolInfo(Req r) {
		State st = r.state;
		if (wrongSchool(r, "schoolID")) return J.fail("学校不存在");
		JsonObject s = st.school();
		String[] keys = {"Intro", "SchoolName", "KindText", "Tel", "Fax", "CreateTime", "Email", "ProvinceName", "CityName", "AreaName", "Addr"};
		JsonObject o = J.obj("SchoolID", st.schoolId());
		for (String k : keys) J.put(o, k, J.s(s, k));
		return J.ok(o);
	}

	static JsonObject leader(Req r) {
		State st = r.state;
		if (wrongSchool(r, "schoolID")) return J.fail("学校不存在");
		JsonObject u = st.userById(J.i(st.school(), "LeaderUserID"));
		if (u == null) return J.fail("暂无园长信息");
		return J.ok(J.obj("UserID", J.i(u, "UserID"), "RealName", J.s(u, "RealName"), "Mobile", J.s(u, "Mobile"),
			"Sex", J.i(u, "Sex"), "PostName", J.s(u, "PostName")));
	}

	static JsonObject studentInfo(Req r) {
		State st = r.state;
		JsonObject s = st.student(r.num("userid", 0));
		if (s == null) return J.fail("该学生不存在");
		JsonArray parents = new JsonArray();
		JsonObject f = st.family(J.i(s, "FamilyID"));
		if (f != null)
			for (JsonObject m : J.objs(J.arr(f, "Members"))) {
				if (!J.b(m, "Lineal") || J.i(m, "InviteStatus") < 0) continue;
				JsonObject u = st.userById(J.i(m, "UserID"));
				parents.add(J.obj("Kinship", J.s(m, "Kinship"), "RealName", st.name(J.i(m, "UserID")),
					"Mobile", u == null ? J.s(m, "Mobile") : J.s(u, "Mobile"), "UserID", J.i(m, "UserID")));
			}
		JsonObject c = st.clazz(J.i(s, "ClassID"));
		return J.ok(J.obj("UserID", J.i(s, "StudentID"), "Sex", J.i(s, "Sex"), "Birthday", J.s(s, "Birthday"),
			"EntryDate", J.s(s, "EntryDate"), "SchoolName", J.s(st.school(), "SchoolName"), "RealName", J.s(s, "RealName"),
			"NickName", J.s(s, "NickName"), "SchoolClassName", c == null ? "" : J.s(c, "ClassName"), "ParentList", parents));
	}

	static JsonObject members(Req r) {
		State st = r.state;
		int cid = r.num("classid", 0);
		JsonObject c = st.clazz(cid);
		if (c == null) return J.fail("班级不存在");
		JsonArray teachers = new JsonArray(), students = new JsonArray();
		for (JsonObject t : st.teachersOfClass(cid))
			teachers.add(J.obj("ID", J.i(t, "UserID"), "Name", J.s(t, "RealName"), "Sex", J.i(t, "Sex"), "Birthday", null, "Age", 0,
				"Status", 1, "UserCard", "", "JobType", J.i(t, "JobType"), "ClassName", J.s(c, "ClassName"), "InviteStatus", 3));
		for (JsonObject s : st.studentsOfClass(cid)) {
			long birth = J.ms(s, "Birthday");
			int age = birth == 0 ? 0 : (int) ((J.now() - birth) / (365.25 * 86400000L));
			students.add(J.obj("ID", J.i(s, "StudentID"), "Name", J.s(s, "RealName"), "Sex", J.i(s, "Sex"), "Birthday", J.s(s, "Birthday"),
				"Age", age, "Status", J.i(s, "Active"), "UserCard", "", "JobType", 0, "ClassName", J.s(c, "ClassName"),
				"InviteStatus", J.i(s, "Active") == 1 ? 3 : -1));
		}
		return J.ok(J.obj("Teachers", teachers, "Students", students));
	}

	static List<JsonObject> staffOf(State st, int dept) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject u : J.objs(st.list("Users"))) if (J.i(u, "DeptID") == dept) l.add(u);
		return l;
	}

	static JsonObject depts(Req r) {
		State st = r.state;
		if (wrongSchool(r, "School_ID")) return J.fail("学校不存在");
		JsonArray a = new JsonArray();
		for (JsonObject d : J.objs(st.list("Departments"))) {
			int id = J.i(d, "Dept_ID");
			JsonArray users = new JsonArray();
			List<JsonObject> staff = staffOf(st, id);
			for (JsonObject u : staff)
				users.add(J.obj("User_ID", J.i(u, "UserID"), "Dept_ID", id, "Post_Name", J.s(u, "PostName"), "Real_Name", J.s(u, "RealName")));
			a.add(J.obj("Dept_ID", id, "School_Dept_Name", J.s(d, "School_Dept_Name"), "InviteCount", J.i(d, "InviteCount"),
				"Staff_Counts", staff.size(), "Users", users));
		}
		return J.ok(a);
	}

	static JsonObject deptUsers(Req r) {
		State st = r.state;
		int id = r.num("DeptID", 0);
		JsonObject d = st.dept(id);
		if (d == null) return J.fail("部门不存在");
		JsonArray members = new JsonArray(), leaders = new JsonArray();
		for (JsonObject u : staffOf(st, id)) {
			boolean lead = J.i(u, "UserID") == J.i(d, "LeaderUserID");
			JsonObject m = J.obj("UserID", J.i(u, "UserID"), "DeptID", id, "InviteStatus", lead ? 1 : 0, "LeaderFlag", lead ? 1 : 0,
				"Status", 3, "Mobile", J.s(u, "Mobile"), "PostName", J.s(u, "PostName"), "UserCard", "", "RealName", J.s(u, "RealName"));
			(lead ? leaders : members).add(m);
		}
		return J.ok(J.obj("DeptUser", members, "ChargeDeptUser", leaders));
	}

	// ---- attendance ----

	/** Start of the day named by a date text in any of the app's forms (yyyy/M/d, yyyy-MM-dd), or -1. */
	static long dayStart(String text) {
		if (text == null || text.trim().isEmpty()) return -1;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			f.setLenient(false);
			return f.parse(text.trim().replace('/', '-').split(" ")[0]).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	static long today() {
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static long nextDay(long start) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	static List<JsonObject> punches(State st, int user, long from, long to) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : J.objs(st.list("Punches"))) {
			long t = J.ms(p, "CardTime");
			if (J.i(p, "UserID") == user && t >= from && t < to) l.add(p);
		}
		l.sort((a, b) -> Long.compare(J.ms(a, "CardTime"), J.ms(b, "CardTime")));
		return l;
	}

	static JsonObject card(JsonObject p) {
		return J.obj("HistoryID", J.i(p, "HistoryID"), "UserID", J.i(p, "UserID"), "MachineID", J.i(p, "MachineID"),
			"CardTime", J.s(p, "CardTime"));
	}

	static JsonObject manageHistory(Req r) {
		State st = r.state;
		long day = dayStart(r.str("cardTime"));
		if (day < 0) return J.fail("日期格式错误");
		JsonArray a = new JsonArray();
		for (JsonObject g : sorted(st, "Grades", "DisplayOrder"))
			for (JsonObject c : sorted(st, "Classes", "DisplayOrder")) {
				if (J.i(c, "GradeID") != J.i(g, "GradeID")) continue;
				List<JsonObject> kids = st.studentsOfClass(J.i(c, "ClassID"));
				List<String> absent = new ArrayList<String>();
				for (JsonObject k : kids) if (punches(st, J.i(k, "StudentID"), day, nextDay(day)).isEmpty()) absent.add(J.s(k, "RealName"));
				a.add(J.obj("GradeID", J.i(g, "GradeID"), "GradeName", J.s(g, "GradeName"), "ClassID", J.i(c, "ClassID"),
					"ClassName", J.s(c, "ClassName"), "TermID", st.termId(), "StudentCount", kids.size(), "UnCardCount", absent.size(),
					"UnCardMessage", absent.isEmpty() ? "缺席：无" : "缺席：" + String.join("、", absent)));
			}
		return J.ok(a);
	}

	static JsonObject classHistory(Req r) {
		State st = r.state;
		int cid = r.num("classID", 0);
		if (st.clazz(cid) == null) return J.fail("班级不存在");
		long day = dayStart(r.str("cardTime"));
		if (day < 0) day = today();
		JsonArray a = new JsonArray();
		for (JsonObject k : st.studentsOfClass(cid)) {
			JsonArray cards = new JsonArray();
			for (JsonObject p : punches(st, J.i(k, "StudentID"), day, nextDay(day))) cards.add(card(p));
			a.add(J.obj("RealName", J.s(k, "RealName"), "UserID", J.i(k, "StudentID"), "CardHistoryList", cards));
		}
		return J.ok(a);
	}

	static JsonObject userHistory(Req r) {
		State st = r.state;
		long from = dayStart(r.str("startTime"));
		long to = dayStart(r.str("endTime"));
		if (from < 0) return J.fail("日期格式错误");
		if (to <= from) to = nextDay(from);
		List<JsonObject> ps = punches(st, r.num("UserID", r.uid()), from, to);
		JsonArray a = new JsonArray();
		if (!ps.isEmpty()) {
			JsonArray cards = new JsonArray();
			for (JsonObject p : ps) cards.add(card(p));
			a.add(J.obj("DateInterval", J.fmt(from, "yyyy-MM-dd"), "DateIntervalText", J.fmt(from, "M月d日"), "CardHistoryList", cards));
		}
		return J.ok(a);
	}

	static JsonObject machines(Req r) {
		if (wrongSchool(r, "schoolID")) return J.fail("学校不存在");
		JsonArray a = new JsonArray();
		for (JsonObject m : J.objs(r.state.list("Machines")))
			a.add(J.obj("MachineID", J.i(m, "MachineID"), "MachineName", J.s(m, "MachineName"), "Status", J.i(m, "Status")));
		return J.ok(a);
	}

	/** The week's plans of a class (the week of the optional Date parameter, else this week). */
	static JsonObject plans(Req r) {
		State st = r.state;
		int cid = r.num("ClassID", 0);
		if (st.clazz(cid) == null) return J.fail("班级不存在");
		long day = dayStart(r.str("Date"));
		LocalDate d = day < 0 ? LocalDate.now() : java.time.Instant.ofEpochMilli(day).atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate monday = d.with(DayOfWeek.MONDAY);
		long from = monday.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		long to = monday.plusDays(7).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : J.objs(st.list("CoursePlans"))) {
			long t = J.ms(p, "Date");
			if (J.i(p, "ClassID") == cid && t >= from && t < to) l.add(p);
		}
		l.sort((a, b) -> Long.compare(J.ms(a, "Date"), J.ms(b, "Date")));
		JsonArray a = new JsonArray();
		for (JsonObject p : l)
			a.add(J.obj("PlanID", J.i(p, "PlanID"), "PlanTypeName", J.s(p, "PlanTypeName"), "PlanName", J.s(p, "PlanName"),
				"DisplayDate", J.fmt(J.ms(p, "Date"), "yyyy-MM-dd"), "StartTime", J.s(p, "StartTime"), "EndTime", J.s(p, "EndTime"),
				"PeriodType", J.i(p, "PeriodType"), "PlanSettingID", J.i(p, "PlanSettingID"), "Status", J.i(p, "Status")));
		return J.ok(J.obj("Date", J.asp(from), "List", a));
	}
}
