package com.peldabex.timerecorder.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One call to the backend replacement (stubs/server): its parameters (query and form body),
 * its session (cookie ASP.NET_SessionId) and the cookies to set on the answer.
 */
public class Req {

	final HttpExchange ex;
	final State state;
	final String path;
	final Map<String, String> params = new LinkedHashMap<String, String>();
	final List<String> setCookies = new ArrayList<String>();
	State.Session session;
	/** True when the request carried no session cookie. */
	boolean newSession;

	Req(HttpExchange ex, State state, String path) throws IOException {
		this.ex = ex;
		this.state = state;
		this.path = path;
		parseForm(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded")))
			parseForm(new String(body, "UTF-8"));
		String sid = cookie("ASP.NET_SessionId");
		if (sid == null || sid.isEmpty()) {
			session = state.newSession();
			newSession = true;
		} else {
			session = state.session(sid);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private void parseForm(String raw) throws UnsupportedEncodingException {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(k, v);
		}
	}

	String cookie(String name) {
		List<String> all = ex.getRequestHeaders().get("Cookie");
		if (all == null) return null;
		for (String h : all)
			for (String part : h.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) return part.substring(eq + 1).trim();
			}
		return null;
	}

	/** A parameter by name, any case. */
	String str(String name) {
		String v = params.get(name);
		if (v != null) return v;
		for (Map.Entry<String, String> e : params.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		return null;
	}

	String str(String name, String def) {
		String v = str(name);
		return v == null ? def : v;
	}

	int num(String name, int def) {
		return J.toInt(str(name), def);
	}

	/** The signed-in user of this session, or null. */
	JsonObject user() {
		return session.userId == null ? null : state.userById(session.userId);
	}

	int uid() {
		return session.userId == null ? 0 : session.userId;
	}

	int role() {
		return session.role;
	}
}
