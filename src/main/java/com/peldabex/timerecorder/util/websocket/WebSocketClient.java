/*
 * Wraps a Java-WebSocket client behind a small Listener interface. The constructor turns the
 * header pairs into the handshake header map and builds an anonymous client that forwards every
 * event to the listener. connect, send and isConnected pass straight through to that client.
 */
package com.peldabex.timerecorder.util.websocket;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传用的 WebSocket 连接。握手时带上 extraHeaders（如 Cookie: HZ_TOKEN=...），
 * 连接、消息、断开和出错都通过 Listener 回调；回调在连接的后台线程里执行。
 * 协议本身交给 Java-WebSocket（org.java_websocket.client.WebSocketClient）处理。
 */
public class WebSocketClient {

	/**
	 * 连接事件回调
	 */
	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final Listener mListener;
	private final org.java_websocket.client.WebSocketClient mClient;

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
		mListener = listener;
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (BasicNameValuePair header : extraHeaders) {
			// A header name given twice keeps its last value, at the position of its first
			// occurrence.
			headers.put(header.getName(), header.getValue());
		}
		mClient = new org.java_websocket.client.WebSocketClient(uri, headers) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				// The listener is called without a null check, so it must not be null.
				mListener.onConnect();
			}

			@Override
			public void onMessage(String message) {
				mListener.onMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				// Copies the remaining bytes out of the buffer so the listener gets a plain array.
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				mListener.onMessage(data);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// Whether the close came from the remote side is not passed on.
				mListener.onDisconnect(code, reason);
			}

			@Override
			public void onError(Exception ex) {
				mListener.onError(ex);
			}
		};
	}

	/**
	 * 在后台线程里连接，成功后回调 Listener.onConnect()
	 */
	public void connect() {
		// Returns without waiting for the handshake.
		mClient.connect();
	}

	/**
	 * 发送文本帧；未连接时抛出 org.java_websocket.exceptions.WebsocketNotConnectedException
	 */
	public void send(String text) {
		mClient.send(text);
	}

	public boolean isConnected() {
		return mClient.isOpen();
	}
}
