package com.peldabex.timerecorder.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * GET side of the backend replacement (stubs/server): media URLs (/userhead, /thumbnail, /mp4,
 * /audio) serve what was uploaded, else a small plain placeholder; /Client/Version.xml and the APK
 * it names (with Range support); the CMS article pages and the school home page.
 */
class MediaApi {

	private final State state;
	private static byte[] png, jpeg;

	MediaApi(State state) {
		this.state = state;
	}

	void serve(HttpExchange ex, String key) throws IOException {
		String raw = ex.getRequestURI().getRawPath();
		String[] parts = raw.replaceAll("^/+", "").split("/");
		if (key.equals("/client/version.xml")) {
			version(ex);
		} else if (key.endsWith(".apk")) {
			apk(ex);
		} else if (key.startsWith("/userhead/") && parts.length >= 2) {
			int id = J.toInt(parts[1], 0);
			State.Upload up;
			synchronized (state) {
				JsonObject who = state.userById(id);
				if (who == null) who = state.student(id);
				up = who == null || !J.has(who, "HeadFileID") ? null : state.uploads.get(J.s(who, "HeadFileID"));
			}
			if (up != null) file(ex, up);
			else BackendServer.send(ex, 200, "image/png", png());
		} else if (key.startsWith("/thumbnail/") && parts.length >= 2) {
			boolean poster = parts[1].toLowerCase(Locale.ROOT).endsWith(".jpg");
			State.Upload up = state.uploads.get(parts[1].replaceAll("\\.[A-Za-z0-9]+$", ""));
			if (up != null && !poster && kind(up).startsWith("image/")) file(ex, up);
			else BackendServer.send(ex, 200, "image/jpeg", jpeg());
		} else if (key.startsWith("/mp4/") && parts.length >= 2) {
			State.Upload up = state.uploads.get(parts[1].replaceAll("\\.[A-Za-z0-9]+$", ""));
			if (up != null) file(ex, up);
			else BackendServer.send(ex, 200, "video/mp4", placeholderMp4());
		} else if (key.startsWith("/audio/") && parts.length >= 2) {
			State.Upload up = state.uploads.get(parts[1].replaceAll("\\.[A-Za-z0-9]+$", ""));
			if (up != null) file(ex, up);
			else BackendServer.send(ex, 200, "audio/mpeg", placeholderMp3());
		} else if (key.startsWith("/article/app/") && parts.length >= 3) {
			String body = null;
			synchronized (state) {
				for (JsonObject a : J.objs(state.list("CmsArticles")))
					if (parts[2].equalsIgnoreCase(J.s(a, "WebFile"))) body = J.s(a, "Body");
			}
			if (body != null) html(ex, body);
			else BackendServer.send(ex, 404, "text/plain; charset=utf-8", "no such article".getBytes(StandardCharsets.UTF_8));
		} else if (key.equals("/home/index.html")) {
			html(ex, J.s(state.school(), "HomePage"));
		} else {
			BackendServer.send(ex, 404, "text/plain; charset=utf-8", ("no such path " + raw).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void html(HttpExchange ex, String body) throws IOException {
		BackendServer.send(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange ex, State.Upload up) throws IOException {
		BackendServer.send(ex, 200, kind(up), up.bytes);
	}

	static String kind(State.Upload up) {
		String n = up.fileName == null ? "" : up.fileName.toLowerCase(Locale.ROOT);
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif") || n.endsWith(".webp") || n.endsWith(".bmp")) return "image/jpeg";
		if (n.endsWith(".mp4") || n.endsWith(".3gp") || n.endsWith(".mov")) return "video/mp4";
		if (n.endsWith(".mp3") || n.endsWith(".amr") || n.endsWith(".m4a")) return "audio/mpeg";
		if (up.bytes.length > 3 && (up.bytes[0] & 0xff) == 0xff && (up.bytes[1] & 0xff) == 0xd8) return "image/jpeg";
		if (up.bytes.length > 3 && (up.bytes[0] & 0xff) == 0x89 && up.bytes[1] == 'P') return "image/png";
		return "application/octet-stream";
	}

	// ---- version check and update download ----

	private void version(HttpExchange ex) throws IOException {
		JsonObject v = state.data.getAsJsonObject("Version");
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n"
			+ "  <versioncode>" + J.i(v, "versioncode") + "</versioncode>\n"
			+ "  <lastversion>" + J.i(v, "lastversion") + "</lastversion>\n"
			+ "  <path>" + esc(J.s(v, "path")) + "</path>\n"
			+ "  <description>" + esc(J.s(v, "description")) + "</description>\n"
			+ "</info>\n";
		BackendServer.send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The APK bytes; a "Range: bytes=a-b" request gets 206 with the part from a (b clamped). */
	private void apk(HttpExchange ex) throws IOException {
		byte[] apk = Base64.getDecoder().decode(J.s(state.data.getAsJsonObject("Version"), "ApkBase64"));
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.trim().startsWith("bytes=")) {
			BackendServer.send(ex, 200, "application/vnd.android.package-archive", apk);
			return;
		}
		String spec = range.trim().substring(6).split(",")[0].trim();
		int dash = spec.indexOf('-');
		long from, to;
		if (dash == 0) {
			from = Math.max(0, apk.length - Long.parseLong(spec.substring(1)));
			to = apk.length - 1;
		} else {
			from = Long.parseLong(spec.substring(0, dash));
			String end = spec.substring(dash + 1).trim();
			to = end.isEmpty() ? apk.length - 1 : Math.min(Long.parseLong(end), apk.length - 1);
		}
		if (from >= apk.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(206, -1);
			return;
		}
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(apk, (int) from, part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
		BackendServer.send(ex, 206, "application/vnd.android.package-archive", part);
	}

	// ---- placeholders ----

	private static synchronized byte[] png() throws IOException {
		if (png == null) png = image("png", new Color(0x8f, 0xbc, 0x8f));
		return png;
	}

	private static synchronized byte[] jpeg() throws IOException {
		if (jpeg == null) jpeg = image("jpg", new Color(0x87, 0xce, 0xeb));
		return jpeg;
	}

	private static byte[] image(String format, Color c) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** An "ftyp" box only: enough to be told apart as MP4. */
	private static byte[] placeholderMp4() {
		return new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
	}

	/** One silent MPEG-1 layer III frame (128 kbit/s, 44.1 kHz). */
	private static byte[] placeholderMp3() {
		byte[] f = new byte[417];
		f[0] = (byte) 0xff;
		f[1] = (byte) 0xfb;
		f[2] = (byte) 0x90;
		f[3] = (byte) 0x64;
		return f;
	}
}
