/*
 * Starts the in-process BackendServer, optionally stores a saved login in the app preferences,
 * then builds SplashActivity and follows the chain of activities it starts, printing the visible
 * texts of each screen. Between steps, settle alternates idling the paused main looper with real
 * sleeps, so that both scheduled UI work and the server's answers can arrive. The server is
 * stopped in a finally block, so a failing step does not leave it running.
 */
package com.peldabex.timerecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldabex.timerecorder.backend.BackendServer;
import com.peldabex.timerecorder.ui.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the backend replacement, launches SplashActivity and follows each activity the
 * app starts, printing each screen. -Dlogin=USER:PASSWORD stands for a login saved by an earlier run.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start();
		try {
			String login = System.getProperty("login");
			// The value is split at the first colon, so the password may itself contain colons; a
			// value without a colon is ignored. commit() writes synchronously, so the preferences
			// are in place before SplashActivity is built.
			if (login != null && login.contains(":")) {
				AppData.preferences(AppData.getContext()).edit()
						.putString("userName", login.substring(0, login.indexOf(':')))
						.putString("passWord", login.substring(login.indexOf(':') + 1)).commit();
			}
			Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
			settle(2000);
			print(current);
			// At most ten further screens are followed. For each one, the walk waits up to ten
			// seconds of wall time, polling about every 100 ms, for the current activity to start
			// another, and it stops at the first screen that starts none.
			for (int step = 0; step < 10; step++) {
				Intent next = null;
				long end = System.currentTimeMillis() + 10000;
				while (next == null && System.currentTimeMillis() < end) {
					settle(100);
					next = shadowOf(current).getNextStartedActivity();
				}
				if (next == null) {
					break;
				}
				// The next screen is built from the started intent's component class name with
				// that same intent, so the extras the previous screen set reach it.
				current = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				settle(3000);
				print(current);
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the looper's timers and the server's answers run for a while. */
	private static void settle(long millis) throws InterruptedException {
		// Each pass advances the looper clock by 50 ms and then sleeps 20 ms of real time, so
		// looper time runs ahead of wall time; settle(100) makes about five passes, or roughly 250
		// ms of looper time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.print(texts);
		// The latest toast of the whole run is printed, so an older toast repeats under each later
		// screen until a new one appears.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not VISIBLE hides its whole subtree. A TextView yields its text, else its
		// hint in brackets, else nothing; newlines become spaces so that each view prints as one
		// indented line.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "[" + text.getHint() + "]" : "";
			if (shown.length() > 0) {
				texts.append("  ").append(shown.replace('\n', ' ')).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
