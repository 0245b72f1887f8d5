package com.peldabex.timerecorder.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * cbook controller of the backend replacement (stubs/server): the meals of a day from the
 * seed's week of cookbooks ("Cookbook", foods with nutrients in "Foods").
 */
class CookbookApi {

	static void register(BackendServer s) {
		s.route("/cbook/SearchByDate_V2", CookbookApi::byDate);
	}

	static JsonObject food(State st, JsonObject f) {
		JsonArray ns = new JsonArray();
		int k = 0;
		// the seed gives amounts per portion; the app multiplies Value by the food's Value (its kcal),
		// so the amount per kcal is sent
		double kcal = J.i(f, "Value");
		for (JsonObject n : J.objs(J.arr(f, "Nutriments")))
			ns.add(J.obj("ID", J.i(f, "ID") * 100 + (++k), "FoodID", J.i(f, "ID"), "NutrimentID", J.i(n, "NutrimentID"),
				"Value", kcal == 0 ? 0 : J.d(n, "Value") / kcal, "NutrimentName", J.s(n, "NutrimentName"), "NutrimentUnit", J.s(n, "NutrimentUnit")));
		return J.obj("ID", J.i(f, "ID"), "Name", J.s(f, "Name"), "SchoolID", st.schoolId(), "FoodCategoryID", 0,
			"Value", J.i(f, "Value"), "PicURL", J.s(f, "PicURL"), "UserID", 0, "UserName", "", "CreateTime", null,
			"FoodCategoryName", J.s(f, "FoodCategoryName"), "SchoolName", J.s(st.school(), "SchoolName"), "Area", "",
			"EatCount", 0, "MaterialsPreview", "", "Nutriments", ns);
	}

	/** The day's set meals; the date comes back in the form it was asked in. */
	static JsonObject byDate(Req r) {
		State st = r.state;
		String asked = r.str("date", "");
		long day = SchoolApi.dayStart(asked);
		if (day < 0) return J.fail("日期格式错误");
		String child = r.str("childrenid");
		if (child != null && !child.isEmpty() && st.student(J.toInt(child, 0)) == null) return J.fail("孩子不存在");
		JsonArray dates = new JsonArray();
		boolean found = false;
		for (JsonObject cb : J.objs(st.list("Cookbook"))) {
			long d = J.ms(cb, "Date");
			if (d < day || d >= SchoolApi.nextDay(day)) continue;
			JsonArray meals = new JsonArray();
			for (JsonObject m : J.objs(J.arr(cb, "Setmeals"))) {
				JsonArray foods = new JsonArray();
				List<String> names = new ArrayList<String>();
				for (JsonElement fid : J.arr(m, "Foods")) {
					JsonObject f = st.byId("Foods", "ID", fid.getAsInt());
					if (f == null) continue;
					foods.add(food(st, f));
					names.add(J.s(f, "Name"));
				}
				meals.add(J.obj("ID", J.i(m, "ID"), "SchoolI", st.schoolId(), "Name", J.s(m, "Name"),
					"Time", J.fmt(J.ms(m, "Time"), "yyyy-MM-dd HH:mm:ss"), "IsAllSchool", 1, "IsReadOnly", true, "ApplyText", "",
					"FoodText", String.join(",", names), "Foods", foods));
			}
			dates.add(J.obj("Date", asked, "Setmeals", meals));
			found = true;
		}
		// a day without a cookbook is still one date, with no set meals
		if (!found) dates.add(J.obj("Date", asked, "Setmeals", null));
		return J.ok(J.obj("Dates", dates));
	}
}
