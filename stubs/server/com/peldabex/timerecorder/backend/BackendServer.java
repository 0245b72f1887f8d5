package com.peldabex.timerecorder.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement of the app's backend for tests and the start class: one in-memory server answering
 * every call the app makes from the seed in stubs/server/seed.json.
 * HTTPS on 127.0.0.1:443 and the upload websocket over TLS on 127.0.0.1:8000 (keystore target/tls.p12);
 * the app speaks no plain HTTP. Host names reach it through stubs/hosts; it routes by path and ignores the host.
 *
 * <pre>
 * BackendServer server = BackendServer.start();
 * ... server.state().list("Records") ...
 * server.stop();
 * </pre>
 */
public class BackendServer {

	public static final String KEYSTORE = "target/tls.p12";
	public static final String KEYSTORE_PASSWORD = "changeit";

	/** A JSON endpoint: answers the envelope for one call. */
	interface Api {
		JsonObject call(Req r) throws Exception;
	}

	private final State state;
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final Set<String> open = new HashSet<String>();
	private final MediaApi media;
	private HttpsServer https;
	private UploadSocket socket;
	private ExecutorService pool;

	private BackendServer() throws IOException {
		state = new State();
		media = new MediaApi(state);
		AccountApi.register(this);
		TimelineApi.register(this);
		MessageApi.register(this);
		GroupApi.register(this);
		SchoolApi.register(this);
		AssessApi.register(this);
		CookbookApi.register(this);
		FamilyApi.register(this);
		CmsApi.register(this);
	}

	/** Starts the server on its two ports with a fresh copy of the seed. */
	public static BackendServer start() {
		try {
			BackendServer s = new BackendServer();
			s.listen();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("backend replacement did not start: " + e, e);
		}
	}

	/** The in-memory state (seed plus everything the calls changed). */
	public State state() {
		return state;
	}

	/** Stops all listeners at once, freeing the ports for the next start. */
	public void stop() {
		if (https != null) https.stop(0);
		if (socket != null) socket.close();
		if (pool != null) pool.shutdownNow();
		https = null;
		socket = null;
	}

	/** Registers an endpoint that needs a signed-in session. */
	void route(String path, Api api) {
		routes.put(norm(path), api);
	}

	/** Registers an endpoint that works without a login. */
	void openRoute(String path, Api api) {
		routes.put(norm(path), api);
		open.add(norm(path));
	}

	/** Lower case, without trailing "/" or "?". */
	static String norm(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		while (p.length() > 1 && (p.endsWith("/") || p.endsWith("?"))) p = p.substring(0, p.length() - 1);
		return p;
	}

	private void listen() throws Exception {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		});
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::handle);
		https.setExecutor(pool);

		try {
			https.start();
			socket = new UploadSocket(state, new InetSocketAddress("127.0.0.1", 8000), ssl);
			socket.open();
		} catch (Exception e) {
			stop();
			throw e;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getRawPath();
			String key = norm(raw == null ? "/" : raw);
			Api api = routes.get(key);
			if (api == null) {
				media.serve(ex, key);
				return;
			}
			JsonObject answer;
			Req r;
			synchronized (state) {
				r = new Req(ex, state, key);
				if (!open.contains(key) && r.user() == null) answer = J.fail("登录已过期，请重新登录");
				else answer = api.call(r);
			}
			// A session is made for a call without the cookie; the app reads the one Set-Cookie.
			if (r.setCookies.isEmpty() && r.newSession)
				r.setCookies.add("ASP.NET_SessionId=" + r.session.id + "; path=/");
			for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
			send(ex, 200, "application/json; charset=utf-8", J.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			System.err.println("[backend] " + ex.getRequestURI() + " failed: " + t);
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the client went away
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
