package com.peldabex.timerecorder.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * The upload websocket of the backend replacement (stubs/server), wss://...:8000/ as the app's
 * FileUpload speaks it: "UploadFile {...}" is answered with the file info (FileID, PageIndex 0,
 * PageSize, Pages, Status 1); each "UploadPackage {...}" page is stored and answered with
 * {"ActionID":3,"Status":1}. The bytes end up in State.uploads under the returned FileID.
 */
class UploadSocket extends WebSocketServer {

	/** Bytes per page asked of the client. */
	static final int PAGE_SIZE = 8192;

	private final State state;
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Exception failure;
	/** Released each time a worker has decoded a read, and so queued any answer to it. */
	private final Semaphore decoded = new Semaphore(0);

	UploadSocket(State state, InetSocketAddress address, SSLContext ssl) {
		super(address);
		this.state = state;
		setReuseAddr(true);
		setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl) {
			@Override
			public WebSocketImpl createWebSocket(WebSocketAdapter a, List<Draft> d) {
				return new WebSocketImpl(a, d) {
					@Override
					public void decode(ByteBuffer read) {
						try {
							super.decode(read);
						} finally {
							decoded.release();
						}
					}
				};
			}
		});
	}

	/**
	 * The library's selector thread writes right after it hands a read to a worker, and then
	 * drops the write interest: an answer that the worker queues in between stays unsent. So the
	 * selector thread waits here until the worker has decoded the read and queued its answer.
	 */
	@Override
	protected void queue(WebSocketImpl ws) throws InterruptedException {
		super.queue(ws);
		decoded.acquire();
	}

	/** Starts and waits until the port is bound. */
	void open() throws Exception {
		start();
		if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("websocket did not start");
		if (failure != null) throw failure;
	}

	void close() {
		try {
			stop(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String cookie = handshake.getFieldValue("Cookie");
		Integer user = null;
		if (cookie != null)
			for (String part : cookie.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase("HZ_TOKEN"))
					user = state.tokens.get(part.substring(eq + 1).trim());
			}
		conn.setAttachment(user);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		String text = message.trim();
		int brace = text.indexOf('{');
		String command = brace < 0 ? text : text.substring(0, brace).trim();
		JsonElement body = brace < 0 ? null : J.parse(text.substring(brace));
		JsonObject o = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
		if (command.equalsIgnoreCase("UploadFile")) {
			String name = J.s(o, "FileName");
			int size = J.i(o, "FileSize");
			if (size < 0) size = 0;
			State.Upload up = new State.Upload(state.newFileId(), name, size, PAGE_SIZE, (Integer) conn.getAttachment());
			state.uploads.put(up.fileId, up);
			System.out.println("[backend] upload " + up.fileId + " '" + name + "' " + size + " bytes in " + up.pages + " pages");
			conn.send(J.GSON.toJson(J.obj("FileID", up.fileId, "PageIndex", 0, "PageSize", PAGE_SIZE, "Pages", up.pages,
				"Message", "", "ActionID", 2, "Status", 1)));
		} else if (command.equalsIgnoreCase("UploadPackage")) {
			State.Upload up = state.uploads.get(String.valueOf(J.s(o, "FileID")));
			int index = J.i(o, "PageIndex");
			int status = 0;
			if (up != null && index >= 0 && index < up.pages) {
				try {
					byte[] part = Base64.getMimeDecoder().decode(J.s(o, "Data"));
					int at = index * up.pageSize;
					int n = Math.min(part.length, up.size - at);
					synchronized (up) {
						System.arraycopy(part, 0, up.bytes, at, n);
						up.got[index] = true;
						up.received.add(index);
					}
					status = 1;
				} catch (RuntimeException e) {
					System.err.println("[backend] bad page " + index + " of " + J.s(o, "FileID") + ": " + e);
				}
			}
			conn.send(J.GSON.toJson(J.obj("ActionID", 3, "Status", status)));
		} else {
			conn.send(J.GSON.toJson(J.obj("ActionID", 0, "Status", 0, "Message", "unknown command")));
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			failure = ex;
			started.countDown();
		}
	}
}
