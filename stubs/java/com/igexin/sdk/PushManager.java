/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager, which no public Maven registry serves.
 * The app only calls getInstance().initialize(Context) at start; this stand-in records that it was
 * initialised. No push channel is opened: messages reach the app through the
 * broadcast that tests send.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	private boolean initialized = false;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Starts the (stand-in) push service for this application.
	 */
	public void initialize(Context context) {
		initialized = true;
	}
}
