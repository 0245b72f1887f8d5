package com.peldabex.timerecorder.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Small JSON and date helpers of the backend replacement (stubs/server): reading fields of the
 * seed's JsonObjects, building envelopes and formatting dates the way the app parses them.
 */
final class J {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private J() {
	}

	// ---- reading ----

	static boolean has(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull();
	}

	static int i(JsonObject o, String k) {
		if (!has(o, k)) return 0;
		JsonElement e = o.get(k);
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean() ? 1 : 0;
		try {
			return e.getAsInt();
		} catch (RuntimeException ex) {
			return toInt(e.getAsString(), 0);
		}
	}

	static long l(JsonObject o, String k) {
		return has(o, k) ? o.get(k).getAsLong() : 0L;
	}

	static double d(JsonObject o, String k) {
		return has(o, k) ? o.get(k).getAsDouble() : 0d;
	}

	static String s(JsonObject o, String k) {
		return has(o, k) ? o.get(k).getAsString() : null;
	}

	static boolean b(JsonObject o, String k) {
		return has(o, k) && o.get(k).getAsBoolean();
	}

	/** The array under k, created empty when missing. */
	static JsonArray arr(JsonObject o, String k) {
		if (!has(o, k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	static List<JsonObject> objs(JsonArray a) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		if (a != null) for (JsonElement e : a) if (e.isJsonObject()) r.add(e.getAsJsonObject());
		return r;
	}

	static List<Integer> ints(JsonArray a) {
		List<Integer> r = new ArrayList<Integer>();
		if (a != null) for (JsonElement e : a) r.add(e.getAsInt());
		return r;
	}

	static boolean containsInt(JsonArray a, int v) {
		for (JsonElement e : a) if (e.getAsInt() == v) return true;
		return false;
	}

	static void removeInt(JsonArray a, int v) {
		for (int k = a.size() - 1; k >= 0; k--) if (a.get(k).getAsInt() == v) a.remove(k);
	}

	static int toInt(String s, int def) {
		if (s == null) return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Parses lenient JSON (the app sends single quotes and unescaped text now and then). */
	static JsonElement parse(String text) {
		if (text == null || text.trim().isEmpty()) return null;
		try {
			JsonReader r = new JsonReader(new StringReader(text));
			r.setStrictness(com.google.gson.Strictness.LENIENT);
			return JsonParser.parseReader(r);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Parses strict JSON only, else null. */
	static JsonElement strict(String text) {
		if (text == null || text.trim().isEmpty()) return null;
		try {
			JsonReader r = new JsonReader(new StringReader(text));
			r.setStrictness(com.google.gson.Strictness.STRICT);
			JsonElement e = GSON.getAdapter(JsonElement.class).read(r);
			return r.peek() == com.google.gson.stream.JsonToken.END_DOCUMENT ? e : null;
		} catch (RuntimeException | java.io.IOException e) {
			return null;
		}
	}

	/** Reads a key of any case. */
	static JsonElement anyCase(JsonObject o, String k) {
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			if (e.getKey().equalsIgnoreCase(k) && !e.getValue().isJsonNull()) return e.getValue();
		return null;
	}

	// ---- building ----

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) put(o, (String) kv[k], kv[k + 1]);
		return o;
	}

	static void put(JsonObject o, String k, Object v) {
		if (v == null) o.add(k, com.google.gson.JsonNull.INSTANCE);
		else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
		else if (v instanceof Number) o.addProperty(k, (Number) v);
		else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
		else o.addProperty(k, v.toString());
	}

	static JsonArray array(List<? extends JsonElement> l) {
		JsonArray a = new JsonArray();
		for (JsonElement e : l) a.add(e);
		return a;
	}

	/** The envelope the app reads: Success, Msg, Code and Data. */
	static JsonObject ok(Object data) {
		JsonObject o = obj("Success", true, "Msg", "", "Code", "true");
		put(o, "Data", data);
		return o;
	}

	static JsonObject ok(Object data, String msg) {
		JsonObject o = ok(data);
		o.addProperty("Msg", msg);
		return o;
	}

	static JsonObject fail(String msg) {
		return obj("Success", false, "Msg", msg, "Code", "false", "Data", null);
	}

	// ---- dates ----

	static long ms(String aspDate) {
		if (aspDate == null) return 0L;
		int a = aspDate.indexOf('('), z = aspDate.indexOf(')');
		if (a < 0 || z < a) return 0L;
		return Long.parseLong(aspDate.substring(a + 1, z));
	}

	static long ms(JsonObject o, String k) {
		return ms(s(o, k));
	}

	/**
	 * Wall-clock now. Read through java.time, since under Robolectric the calls of sandboxed code to
	 * System.currentTimeMillis() are redirected to the fake Android clock.
	 */
	static long now() {
		return java.time.Clock.systemUTC().millis();
	}

	static String asp(long ms) {
		return "/Date(" + ms + ")/";
	}

	static String fmt(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/** Display text such as "3分钟前". */
	static String span(long ms) {
		long d = (now() - ms) / 1000;
		if (d < 60) return "刚刚";
		if (d < 3600) return (d / 60) + "分钟前";
		if (d < 86400) return (d / 3600) + "小时前";
		if (d < 86400L * 30) return (d / 86400) + "天前";
		return fmt(ms, "yyyy-MM-dd");
	}

	/** Page of a list; page is 1-based, a size of 0 gives nothing. */
	static <T> List<T> page(List<T> all, int page, int size) {
		List<T> r = new ArrayList<T>();
		if (size <= 0 || page <= 0) return r;
		long from = (long) (page - 1) * size;
		for (long k = from; k < all.size() && k < from + size; k++) r.add(all.get((int) k));
		return r;
	}
}
