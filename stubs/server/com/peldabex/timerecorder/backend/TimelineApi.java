package com.peldabex.timerecorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * timeline, journal, album, photo and media controllers of the backend replacement (stubs/server):
 * the records (State list "Records") as each user may see them by the receivers chosen, and the
 * posts that add to them (journals, and photos/video/audio after a websocket upload).
 */
class TimelineApi {

	static void register(BackendServer s) {
		s.route("/timeline/ClassRecord", TimelineApi::classRecord);
		s.route("/timeline/UserRecord", TimelineApi::userRecord);
		s.route("/timeline/searchbyphone1", TimelineApi::userRecord);
		s.route("/timeline/GetMobileCalendar", TimelineApi::calendar);
		s.route("/timeline/SearchByPhoneNew", TimelineApi::byDates);
		s.route("/journal/info", TimelineApi::info);
		s.route("/journal/TeacherCreate", TimelineApi::journal);
		s.route("/journal/FamilyCreate", TimelineApi::journal);
		s.route("/album/info", TimelineApi::album);
		s.route("/photo/TeacherCreate", TimelineApi::photos);
		s.route("/photo/FamilyCreate", TimelineApi::photos);
		s.route("/media/TeacherCreate", TimelineApi::media);
		s.route("/media/FamilyCreate", TimelineApi::media);
	}

	/** A record as the app's TimeLine. */
	static JsonObject timeline(State st, JsonObject rec) {
		long date = J.ms(rec, "Date");
		JsonArray pics = J.arr(rec, "Pic");
		JsonArray stars = new JsonArray();
		for (JsonObject s : J.objs(J.arr(rec, "StarList")))
			stars.add(J.obj("Level", J.i(s, "Level"), "Title", J.s(s, "Title"), "AssessItemID", J.i(s, "AssessItemID")));
		return J.obj("Id", J.i(rec, "Id"), "ObjectID", J.i(rec, "Id"), "Type", J.i(rec, "Type"), "Date", J.asp(date),
			"Site", J.s(rec, "Site"), "Terminal", "2", "Receivers", st.receiverText(J.arr(rec, "Receivers")), "Status", 1,
			"Auth", st.name(J.i(rec, "AuthID")), "AuthID", J.i(rec, "AuthID"), "Url", J.s(rec, "Url"),
			"UploadDate", J.asp(date), "DateSpan", J.span(date), "Content", J.s(rec, "Content"), "Count", pics.size(),
			"Pic", pics.deepCopy(), "StarList", stars,
			"PunchData", J.has(rec, "PunchData") ? J.fmt(J.ms(rec, "PunchData"), "yyyy/MM/dd HH:mm:ss") : null);
	}

	static List<JsonObject> visible(Req r) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		JsonObject u = r.user();
		for (JsonObject rec : J.objs(r.state.list("Records")))
			if (r.state.sees(u, J.i(rec, "AuthID"), J.arr(rec, "Receivers"))) l.add(rec);
		return State.newestFirst(l, "Date");
	}

	static JsonArray page(Req r, List<JsonObject> recs) {
		JsonArray a = new JsonArray();
		for (JsonObject rec : J.page(recs, r.num("page", 1), r.num("size", 10))) a.add(timeline(r.state, rec));
		return a;
	}

	/** Records for a class: sent to the class or to one of its students. */
	static JsonObject classRecord(Req r) {
		int cls = r.num("id", 0);
		if (r.state.clazz(cls) == null) return J.fail("班级不存在");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject rec : J.objs(r.state.list("Records"))) {
			for (JsonObject rc : J.objs(J.arr(rec, "Receivers"))) {
				int id = J.i(rc, "ID");
				JsonObject st = J.i(rc, "Type") == 6 ? r.state.student(id) : null;
				if ((J.i(rc, "Type") == 4 && id == cls) || (st != null && J.i(st, "ClassID") == cls)) {
					l.add(rec);
					break;
				}
			}
		}
		return J.ok(page(r, State.newestFirst(l, "Date")));
	}

	static JsonObject userRecord(Req r) {
		return J.ok(page(r, visible(r)));
	}

	static String day(long ms) {
		return J.fmt(ms, "yyyy-MM-dd");
	}

	/** The days with records the user sees, newest first, comma separated. */
	static JsonObject calendar(Req r) {
		Set<String> days = new LinkedHashSet<String>();
		for (JsonObject rec : visible(r)) days.add(day(J.ms(rec, "Date")));
		return J.ok(String.join(",", days));
	}

	/**
	 * Records from startDate (newest, inclusive) back to endDate (exclusive). The app asks in windows
	 * of 5 calendar days, the next starting at the previous endDate; only its last window, which
	 * spans fewer days and ends at the oldest day, includes endDate.
	 */
	static JsonObject byDates(Req r) {
		List<JsonObject> all = visible(r);
		String start = norm(r.str("startDate", ""));
		String end = norm(r.str("endDate", ""));
		if (start == null || end == null) return J.fail("日期格式错误");
		List<String> days = new ArrayList<String>();
		for (JsonObject rec : all) if (!days.contains(day(J.ms(rec, "Date")))) days.add(day(J.ms(rec, "Date")));
		String oldest = days.isEmpty() ? "" : days.get(days.size() - 1);
		int from = days.indexOf(start), to = days.indexOf(end);
		boolean lastWindow = from >= 0 && to >= 0 ? to - from < 5 : end.equals(oldest) || end.equals(start);
		JsonArray a = new JsonArray();
		for (JsonObject rec : all) {
			String d = day(J.ms(rec, "Date"));
			if (d.compareTo(start) <= 0 && (d.compareTo(end) > 0 || (lastWindow && d.equals(end)))) a.add(timeline(r.state, rec));
		}
		return J.ok(a);
	}

	private static String norm(String d) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			f.setLenient(false);
			return J.fmt(f.parse(d.replace('/', '-')).getTime(), "yyyy-MM-dd");
		} catch (ParseException e) {
			return null;
		}
	}

	static JsonObject record(Req r, int id) {
		JsonObject rec = r.state.byId("Records", "Id", id);
		if (rec == null || !r.state.sees(r.user(), J.i(rec, "AuthID"), J.arr(rec, "Receivers"))) return null;
		return rec;
	}

	static JsonObject info(Req r) {
		JsonObject rec = record(r, r.num("id", 0));
		return rec == null ? J.fail("记录不存在") : J.ok(timeline(r.state, rec));
	}

	static JsonObject album(Req r) {
		JsonObject rec = record(r, r.num("id", 0));
		if (rec == null) return J.fail("相册不存在");
		JsonArray a = new JsonArray();
		int k = 0;
		for (JsonElement p : J.arr(rec, "Pic")) {
			long date = J.ms(rec, "Date");
			a.add(J.obj("AblumID", J.i(rec, "Id"), "Width", 0, "Height", 0, "Url", p.getAsString(), "Date", J.asp(date),
				"DateSpan", J.span(date), "Id", J.toInt(p.getAsString(), ++k), "Type", 1, "Tag", "", "Memo", J.s(rec, "Content"),
				"ObjectID", J.i(rec, "Id"), "Site", J.s(rec, "Site"), "Auth", r.state.name(J.i(rec, "AuthID")),
				"AuthID", J.i(rec, "AuthID"), "Terminal", 2, "Status", 1, "UploadDate", J.asp(date),
				"Receivers", r.state.receiverText(J.arr(rec, "Receivers"))));
		}
		return J.ok(a);
	}

	/** Adds a record sent by the current user. */
	static JsonObject add(Req r, int type, String content, JsonArray pics, String url, JsonArray receivers) {
		JsonObject rec = J.obj("Id", r.state.newId(), "Type", type, "AuthID", r.uid(), "Date", J.asp(J.now()),
			"Site", "", "Content", content, "Pic", pics == null ? new JsonArray() : pics, "Url", url == null ? "" : url,
			"Receivers", receivers);
		r.state.list("Records").add(rec);
		return rec;
	}

	/** Receivers of a post; a family post with none goes to the user's children. */
	static JsonArray receivers(Req r) {
		JsonArray rc = r.state.receivers(r.str("receivers"));
		if (rc.size() == 0 && r.role() == 2)
			for (JsonObject c : r.state.children(r.user()))
				rc.add(J.obj("Name", J.s(c, "RealName"), "ID", J.i(c, "StudentID"), "Type", 6, "TermID", null, "SchoolID", null));
		return rc;
	}

	static JsonObject journal(Req r) {
		String content = r.str("Content", "").trim();
		if (content.isEmpty()) return J.fail("内容不能为空");
		JsonArray rc = receivers(r);
		if (rc.size() == 0) return J.fail("请选择分享范围");
		add(r, 4, content, null, null, rc);
		return J.ok(null, "发布成功");
	}

	private static final Pattern ID = Pattern.compile("\"Id\"\\s*:\\s*\"([^\"]*)\"");
	private static final Pattern MEMO = Pattern.compile("\"Memo\"\\s*:\\s*\"(.*?)\"\\s*[,}]");

	/** The entries of the "json" parameter; an unescaped Memo is found by a scan. */
	static List<String[]> entries(String json) {
		List<String[]> l = new ArrayList<String[]>();
		JsonElement e = J.strict(json);
		if (e != null && e.isJsonArray()) {
			try {
				for (JsonObject o : J.objs(e.getAsJsonArray())) l.add(new String[] {J.s(o, "Id"), J.s(o, "Memo")});
				return l;
			} catch (RuntimeException ignored) {
				l.clear();
			}
		}
		if (json == null) return l;
		Matcher m = ID.matcher(json);
		while (m.find()) {
			Matcher mm = MEMO.matcher(json.substring(m.end()));
			l.add(new String[] {m.group(1), mm.find() ? mm.group(1) : ""});
		}
		return l;
	}

	static String missing(Req r, List<String[]> entries) {
		if (entries.isEmpty()) return "没有上传的文件";
		for (String[] e : entries) {
			State.Upload up = r.state.uploads.get(String.valueOf(e[0]));
			if (up == null || !up.complete()) return "文件未上传完成：" + e[0];
		}
		return null;
	}

	/** One record for the photos of an upload job: single photo (1) or several (6). */
	static JsonObject photos(Req r) {
		List<String[]> entries = entries(r.str("json"));
		String bad = missing(r, entries);
		if (bad != null) return J.fail(bad);
		JsonArray rc = receivers(r);
		if (rc.size() == 0) return J.fail("请选择分享范围");
		JsonArray pics = new JsonArray();
		for (String[] e : entries) pics.add(e[0]);
		String memo = entries.get(0)[1] == null ? "" : entries.get(0)[1];
		add(r, pics.size() == 1 ? 1 : 6, memo, pics, null, rc);
		return J.ok(null, "上传成功");
	}

	/** Video (2) or audio (3) record. */
	static JsonObject media(Req r) {
		List<String[]> entries = entries(r.str("json"));
		String bad = missing(r, entries);
		if (bad != null) return J.fail(bad);
		JsonArray rc = receivers(r);
		if (rc.size() == 0) return J.fail("请选择分享范围");
		JsonElement e = J.parse(r.str("json"));
		int type = 2;
		if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0 && e.getAsJsonArray().get(0).isJsonObject())
			type = J.i(e.getAsJsonArray().get(0).getAsJsonObject(), "Type");
		else if (r.str("json").contains("\"Type\":3")) type = 3;
		if (type != 3) type = 2;
		for (String[] en : entries) add(r, type, en[1] == null ? "" : en[1], null, en[0], rc);
		return J.ok(null, "上传成功");
	}
}
