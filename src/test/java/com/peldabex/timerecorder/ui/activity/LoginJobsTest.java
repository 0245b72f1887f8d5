/*
 * Covers start-up, logging in, a forgotten password and a first login's activation against the
 * test server. The tests check the saved preferences, the `ConstantVar` session globals and the
 * server's sessions and SMS codes. Each test builds its screen with Robolectric or goes through
 * `logIn`, then waits for the toast, the started activity, or the field animation that marks
 * refused input.
 */
package com.peldabex.timerecorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.AppTestSupport;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.util.ConstantVar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-4: the start, logging in, a forgotten password and a first login's activation. */
public class LoginJobsTest extends AppTestSupport {

	@Test
	public void startWithoutSavedLoginShowsLoginScreenWithServerMessage() {
		// With nothing saved, the splash goes to the login screen, finishes itself and shows the
		// server's message as a toast.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForStarted(splash, LoginActivity.class);
		assertTrue(splash.isFinishing());
		assertEquals("请输入用户名", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginSavesCredentialsAndSessionThenStartWithSavedLoginGoesToMain() {
		// A successful login saves both user name and password, and sets the user and role
		// globals. The session id it gets must be known to the server.
		logIn("13800000001", "teach123");
		SharedPreferences sp = AppData.preferences(AppData.getContext());
		assertEquals("13800000001", sp.getString("userName", null));
		assertEquals("teach123", sp.getString("passWord", null));
		assertEquals(1001, ConstantVar.USERINFO.getUserID());
		assertEquals(1, ConstantVar.CURRENTROLE);
		assertTrue(server.state().sessions.containsKey(ConstantVar.SESSIONID));

		// the next start logs in by itself
		ConstantVar.USERINFO = null;
		// `USERINFO` is cleared first, so the wait below proves that the splash logged in again
		// from the saved preferences.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil("auto-login", () -> ConstantVar.USERINFO != null);
		// The main screen only starts after the main looper has run three more seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitForStarted(splash, MainActivity.class);
	}

	@Test
	public void startWithSavedLoginKeepsItWhenTheServerCannotBeReached() {
		SharedPreferences sp = AppData.preferences(AppData.getContext());
		// The credentials are seeded directly, as a previous login would have saved them.
		sp.edit().putString("userName", "13800000001").putString("passWord", "teach123").commit();
		server.stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForToast("网络错误");
		assertTrue(splash.isFinishing());
		// On a network error the splash finishes without starting anything, and the saved password
		// stays.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals("teach123", sp.getString("passWord", null));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.password, "teach123");
		click(login, R.id.login);
		// A refused field is marked by an animation set on it: here the empty user name, then the
		// empty password.
		assertNotNull(login.findViewById(R.id.userName).getAnimation());
		type(login, R.id.userName, "13800000001");
		type(login, R.id.password, "");
		click(login, R.id.login);
		assertNotNull(login.findViewById(R.id.password).getAnimation());

		type(login, R.id.password, "wrong");
		click(login, R.id.login);
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		// A wrong password opens nothing and saves no credentials.
		assertFalse(AppData.preferences(login).contains("userName"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeSentToThePhone() {
		FindKeyActivityStep1 step1 = Robolectric.buildActivity(FindKeyActivityStep1.class).setup().get();
		type(step1, R.id.userName, "13800000002");
		type(step1, R.id.realName, "李妈妈");
		click(step1, R.id.next);
		// The first "next" makes the server send a code and reveals the code box. The second
		// submits the code.
		waitUntil("code box", () -> step1.findViewById(R.id.identifyingCodeLayout).getVisibility() == View.VISIBLE);
		// The code is read from the server's record of SMS codes sent to that phone.
		type(step1, R.id.identifyingCode, server.state().smsCodes.get("13800000002"));
		click(step1, R.id.next);
		FindKeyActivityStep2 step2 = open(waitForStarted(step1, FindKeyActivityStep2.class));

		type(step2, R.id.new_password, "newpass1");
		type(step2, R.id.again_password, "newpass2");
		click(step2, R.id.complete);
		// Unequal new passwords are refused on the device: the second field animates and step two
		// stays open.
		assertNotNull(step2.findViewById(R.id.again_password).getAnimation());
		assertFalse(step2.isFinishing());

		type(step2, R.id.again_password, "newpass1");
		click(step2, R.id.complete);
		waitUntil("reset done", step2::isFinishing);
		// Logging in with the new password proves that the server applied the reset.
		logIn("13800000002", "newpass1");
	}

	@Test
	public void wrongCodeDoesNotOpenStepTwo() {
		FindKeyActivityStep1 step1 = Robolectric.buildActivity(FindKeyActivityStep1.class).setup().get();
		type(step1, R.id.userName, "13800000002");
		type(step1, R.id.realName, "李妈妈");
		click(step1, R.id.next);
		waitUntil("code box", () -> step1.findViewById(R.id.identifyingCodeLayout).getVisibility() == View.VISIBLE);
		String code = server.state().smsCodes.get("13800000002");
		// Picks a code that cannot be the real one: 111111 if the real code is 000000, otherwise
		// 000000.
		type(step1, R.id.identifyingCode, code.equals("000000") ? "111111" : "000000");
		click(step1, R.id.next);
		waitForToast("验证码错误");
		assertNull(shadowOf(step1).getNextStartedActivity());
	}

	@Test
	public void firstLoginActivatesTheAccountWithANewPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userName, "13800000005");
		type(login, R.id.password, "first123");
		click(login, R.id.login);
		// The 13800000005 account has never logged in, so a correct login opens activation instead
		// of the main screen.
		ActiveModifyKeyActivity active = open(waitForStarted(login, ActiveModifyKeyActivity.class));
		type(active, R.id.new_password, "abc");
		type(active, R.id.again_password, "abc");
		click(active, R.id.complete);
		// "abc" has three characters, below the length range named in the toast, so it is refused
		// before any request.
		waitForToast("密码长度须为6-15位");

		type(active, R.id.new_password, "active99");
		type(active, R.id.again_password, "active99");
		String session = ConstantVar.SESSIONID;
		// A session id the server does not know makes activation fail as expired, and the progress
		// dialog must close.
		ConstantVar.SESSIONID = "expired";
		click(active, R.id.complete);
		waitForToast("登录已过期，请重新登录");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the real session restored, the same form succeeds, and the new password logs in.
		ConstantVar.SESSIONID = session;
		click(active, R.id.complete);
		waitUntil("activated", active::isFinishing);
		logIn("13800000005", "active99");
	}
}
