package com.peldabex.timerecorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cms controller of the backend replacement (stubs/server): news columns ("CmsColumns") and their
 * articles ("CmsArticles"); the article pages themselves are served by MediaApi.
 */
class CmsApi {

	static void register(BackendServer s) {
		s.route("/cms/GetColList", CmsApi::columns);
		s.route("/cms/GetContList", CmsApi::articles);
	}

	static JsonObject columns(Req r) {
		int parent = r.num("parentColID", 0);
		JsonArray a = new JsonArray();
		for (JsonObject c : J.objs(r.state.list("CmsColumns")))
			if (J.i(c, "ParentColID") == parent)
				a.add(J.obj("ColID", J.i(c, "ColID"), "ParentColID", parent, "ColName", J.s(c, "ColName")));
		return J.ok(a);
	}

	static JsonObject articles(Req r) {
		State st = r.state;
		int col = r.num("colID", 0);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : J.objs(st.list("CmsArticles"))) if (J.i(c, "ColID") == col) l.add(c);
		l = State.newestFirst(l, "PubTime");
		JsonArray a = new JsonArray();
		for (JsonObject c : J.page(l, r.num("pageIndex", 1), r.num("pageSize", 20))) {
			long t = J.ms(c, "PubTime");
			a.add(J.obj("ContID", J.i(c, "ContID"), "Title", J.s(c, "Title"), "ShortTitle", J.s(c, "ShortTitle"), "ColID", col,
				"ContTypeID", 1, "PubUserID", J.i(c, "PubUserID"), "PubUserName", st.name(J.i(c, "PubUserID")),
				"PubTime", J.asp(t), "PubTimeSpan", J.span(t), "WebFile", J.s(c, "WebFile"), "TotalRecord", l.size(),
				"Summ", J.s(c, "Summ"), "CoverImage", J.s(c, "CoverImage")));
		}
		return J.ok(a);
	}
}
