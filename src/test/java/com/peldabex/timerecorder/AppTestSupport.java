package com.peldabex.timerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.peldabex.timerecorder.backend.BackendServer;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.ui.activity.LoginActivity;
import com.peldabex.timerecorder.util.ConstantVar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend replacement around each test and drives the app's screens as a user would.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestSupport {
	protected BackendServer server;

	@Before
	public void startBackend() {
		// the app keeps its login in static fields: a new test starts logged out
		ConstantVar.USERINFO = null;
		ConstantVar.SESSIONID = "";
		ConstantVar.TOKEN = "";
		ConstantVar.CURRENTROLE = 0;
		ConstantVar.CLASSLIST.clear();
		ConstantVar.SHAREBODYS.clear();
		ConstantVar.SHAREBODYSTEACHER.clear();
		ConstantVar.SHAREBODYSDEPARTMENT.clear();
		ConstantVar.GOTSHAREBODY = false;
		ConstantVar.GOTSHAREBODYTEACHER = false;
		ConstantVar.GOTSHAREBODYDEPARTMENT = false;
		ConstantVar.ALLGROUPS.clear();
		ConstantVar.AUDIO.clear();
		ConstantVar.CURRENTPLAYINGAUDIOID = 0;
		ConstantVar.INTOCAMERA = false;
		// a new process: a new request queue, free of the last test's requests
		try {
			Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			if (queue.get(null) != null) {
				((RequestQueue) queue.get(null)).stop();
			}
			queue.set(null, null);
			Field images = RequestManager.class.getDeclaredField("mImageLoader");
			images.setAccessible(true);
			images.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		server = BackendServer.start();
	}

	@After
	public void stopBackend() throws InterruptedException {
		// the app's background work of this test (login, version check...) ends before the next test
		long end = System.currentTimeMillis() + 5000;
		while (appThreadRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		server.stop();
	}

	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.peldabex.timerecorder.")
						&& !frame.getClassName().startsWith("com.peldabex.timerecorder.backend.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds, as the app's background threads answer. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether every request the app has sent is answered and handled. */
	public static boolean requestsDone() {
		try {
			Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			Set<?> requests = (Set<?>) current.get(queue.get(null));
			synchronized (requests) {
				return requests.isEmpty();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent waitForStarted(Activity from, Class<?> expected) {
		final Intent[] started = new Intent[1];
		waitUntil(expected.getSimpleName() + " started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Starts the activity the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Texts of the visible TextViews under a view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Taps a row of the main screen's left drawer. */
	public static void drawerItem(Activity main, int position) {
		ListView menu = (ListView) main.findViewById(R.id.left_drawer).findViewById(R.id.listView);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** Logs in through the login screen and returns the intent of the main screen it starts. */
	public static Intent logIn(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userName, user);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return waitForStarted(login, com.peldabex.timerecorder.ui.activity.MainActivity.class);
	}

	/** Back at the top, a downward drag the length of the list. */
	public static void pull(ListView list) {
		list.setSelection(0);
		relayout(list);
		long t = SystemClock.uptimeMillis();
		float[] ys = {5, 40, 5 + list.getHeight()};
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
		for (int k = 1; k < ys.length; k++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 10, ys[k], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, ys[2], 0));
	}

	public static void relayout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}
}
