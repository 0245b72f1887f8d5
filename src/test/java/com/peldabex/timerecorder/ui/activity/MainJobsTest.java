/*
 * Exercises the main screen for a teacher, a parent and an account holding both roles. It checks
 * the fragment in content_frame, each drawer row's target, the role switch, settings and password
 * change, personal information and the in-app update. The update tests run UpdateServiceV2 by
 * hand, and they poll its notification and the install activity it starts, because the download
 * runs outside the main looper. Helpers name the current screen by the started activity's or the
 * shown fragment's simple class name. They advance the main looper so dialog listeners, drawer
 * slides and delays run.
 */
package com.peldabex.timerecorder.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.AppTestSupport;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseMessage;
import com.peldabex.timerecorder.service.UpdateServiceV2;
import com.peldabex.timerecorder.ui.activity.set.SettingActivity;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.widget.RoleChangeToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-8: the main screen and its drawers, settings, a person's information, the update. */
public class MainJobsTest extends AppTestSupport {

	@Test
	public void teacherMainScreenDrawersMenusAndBackTwice() {
		MainActivity main = open(logIn("13800000001", "teach123"));
		assertEquals("SchoolClassInfoFragment", content(main));
		// Thirteen drawer rows for a teacher. `drawerOpens` below taps every one of them in order.
		assertEquals(13, ((ListView) drawer(main).findViewById(R.id.listView)).getAdapter().getCount());
		// the drawer's header: the current role, no switch for a single role
		waitUntil("role header", () -> "阳光幼儿园".equals(text(drawer(main), R.id.name)));
		assertEquals("老师", text(drawer(main), R.id.description));
		assertEquals(View.GONE, drawer(main).findViewById(R.id.expand).getVisibility());
		// With more than one class, rows 2 and 10 both open ClassListFragment, as the list below
		// expects.
		waitUntil("classes", () -> ConstantVar.CLASSLIST.size() > 1);
		drawerOpens(main, "SchoolClassInfoFragment", "NotifyFragment", "ClassListFragment", "TimeLineFragment",
				"AttendanceManagerFragment", "CookBookFragment", "CMSFragment", "SchoolInfoFragment",
				"DepartmentManageFragment", "UrlActivity", "ClassListFragment", "GroupsListFragment", "CoursePlanFragment");

		DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		shadowOf(main).clickMenuItem(R.id.action_rightdrawer);
		// The right drawer only reports open after frames have been drawn while the looper runs.
		frames(main);
		assertTrue(drawers.isDrawerOpen(Gravity.END));
		shadowOf(main).clickMenuItem(R.id.action_messagerefresh);
		shadowOf(main).clickMenuItem(R.id.action_chat);
		AlertDialog chat = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chat).clickOnItem(0);
		// Item 0 of the chat dialog starts UpChatActivity with sendType 1.
		assertEquals(1, waitForStarted(main, UpChatActivity.class).getIntExtra("sendType", -1));
		shadowOf(main).clickMenuItem(R.id.action_settings);
		waitForStarted(main, SettingActivity.class);

		// The first back press only shows the toast and keeps the screen. The second one finishes
		// it.
		main.onBackPressed();
		assertEquals("再按一次 退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void parentHomeIsTheTimelineAndTheDrawerReachesEachParentScreen() {
		MainActivity main = open(logIn("13800000002", "parent123"));
		assertEquals("TimeLineNewFragment", content(main));
		// Eight drawer rows for a parent, each checked in order below.
		assertEquals(8, ((ListView) drawer(main).findViewById(R.id.listView)).getAdapter().getCount());
		drawerOpens(main, "TimeLineNewFragment", "MyFamilyFragment", "CMSFragment", "CookBookChildrenListFragment",
				"AssessmentChildrenListFragment", "SchoolInfoChildrenListFragment", "UrlActivity", "GroupsListFragment");
	}

	@Test
	public void roleSwitchChangesMenuAndHomePage() {
		MainActivity main = open(logIn("13800000003", "both123"));
		assertEquals("SchoolClassInfoFragment", content(main));
		ListView roles = (ListView) drawer(main).findViewById(R.id.roleListView);
		// This account holds two roles, so the role list has two rows and the switch is visible.
		waitUntil("two roles", () -> roles.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, drawer(main).findViewById(R.id.expand).getVisibility());
		assertEquals(13, ((ListView) drawer(main).findViewById(R.id.listView)).getAdapter().getCount());

		// The header's front view is tapped before a role is picked, as a user would open the
		// list.
		drawer(main).findViewById(R.id.front).performClick();
		// Row 1 is the family role. The switch is complete when the user's identity type, the
		// current role, the menu and the server's session all read 2.
		roles.performItemClick(roles.getAdapter().getView(1, null, roles), 1, 1);
		waitUntil("family role", () -> ConstantVar.USERINFO.getIdentityType() == 2);
		assertEquals(2, ConstantVar.CURRENTROLE);
		assertEquals("TimeLineNewFragment", content(main));
		assertEquals(8, ((ListView) drawer(main).findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("张小华的家", text(drawer(main), R.id.name));
		assertTrue(ShadowToast.getLatestToast() instanceof RoleChangeToast);
		assertEquals(2, server.state().sessions.get(ConstantVar.SESSIONID).role);
		drawerOpens(main, "TimeLineNewFragment", "MyFamilyFragment");

		// a switch back that never reaches the server leaves the family role and its menu
		drawer(main).findViewById(R.id.front).performClick();
		// The server is stopped only after the role list is open, so just the switch request
		// fails.
		server.stop();
		roles.performItemClick(roles.getAdapter().getView(0, null, roles), 0, 0);
		waitUntil("switch failed", AppTestSupport::requestsDone);
		// After the failed switch the role, the eight-row menu and the row-0 screen all stay on
		// the family side.
		assertEquals(2, ConstantVar.CURRENTROLE);
		assertEquals(8, ((ListView) drawer(main).findViewById(R.id.listView)).getAdapter().getCount());
		assertTrue(ShadowToast.showedToast("切换失败"));
		drawerOpens(main, "TimeLineNewFragment");
	}

	@Test
	public void settingsChangePasswordThenLogInWithItAndLogOut() {
		MainActivity main = open(logIn("13800000002", "parent123"));
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingActivity settings = open(waitForStarted(main, SettingActivity.class));
		click(settings, R.id.modify_password);
		ModifyPasswordActivity modify = open(waitForStarted(settings, ModifyPasswordActivity.class));
		type(modify, R.id.input_old_password, "parent123");
		type(modify, R.id.input_new_password, "parent789");
		type(modify, R.id.input_new_password2, "parent789");
		// A correct old password and two equal new ones succeed. The new password is stored on the
		// device and on the server.
		shadowOf(modify).clickMenuItem(R.id.action_complete);
		waitForToast("修改成功");
		assertTrue(modify.isFinishing());
		assertEquals("parent789", AppData.preferences(modify).getString("passWord", null));
		assertEquals("parent789", server.state().user("13800000002").get("Password").getAsString());
		// the next start logs in with the new password
		ConstantVar.USERINFO = null;
		// A fresh splash with `USERINFO` cleared proves that the saved new password logs in.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil("auto-login", () -> ConstantVar.USERINFO != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitForStarted(splash, MainActivity.class);

		click(settings, R.id.logout);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent login = waitForStarted(settings, LoginActivity.class);
		// Logging out starts the login screen with FLAG_ACTIVITY_CLEAR_TASK, clears both saved
		// credentials and drops the user global.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(AppData.preferences(settings).contains("userName"));
		assertFalse(AppData.preferences(settings).contains("passWord"));
		assertNull(ConstantVar.USERINFO);
		logIn("13800000002", "parent789");
	}

	@Test
	public void wrongOldPasswordOrUnequalNewOnesChangeNothing() {
		logIn("13800000001", "teach123");
		// The screen is built directly after logging in, without the main screen.
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		type(modify, R.id.input_old_password, "teach123");
		type(modify, R.id.input_new_password, "teach777");
		type(modify, R.id.input_new_password2, "teach778");
		shadowOf(modify).clickMenuItem(R.id.action_complete);
		// Unequal new passwords are refused on the device with an animation on the second field,
		// and no request is sent.
		assertNotNull(modify.findViewById(R.id.input_new_password2).getAnimation());

		type(modify, R.id.input_old_password, "wrong1");
		type(modify, R.id.input_new_password2, "teach777");
		shadowOf(modify).clickMenuItem(R.id.action_complete);
		// With equal new passwords but a wrong old one, the server refuses, and neither stored
		// password changes.
		waitForToast("原密码错误");
		assertFalse(modify.isFinishing());
		assertEquals("teach123", AppData.preferences(modify).getString("passWord", null));
		assertEquals("teach123", server.state().user("13800000001").get("Password").getAsString());
	}

	@Test
	public void personalInfoOfOneselfFromTheMenuAndOfTheHeadFromTheSchoolScreen() {
		MainActivity main = open(logIn("13800000001", "teach123"));
		shadowOf(main).clickMenuItem(R.id.personInfo);
		PersonalInfoActivity self = open(waitForStarted(main, PersonalInfoActivity.class));
		assertEquals("王老师", text(self.findViewById(android.R.id.content), R.id.name));
		assertEquals("教职工", text(self.findViewById(android.R.id.content), R.id.role));
		assertEquals(View.GONE, self.findViewById(R.id.send_message).getVisibility());
		// A fresh RoboMenu filled by `onCreateOptionsMenu` shows which items the screen offers.
		RoboMenu menu = new RoboMenu(self);
		self.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.modifyName));
		shadowOf(self).clickMenuItem(R.id.modifyName);
		Intent renameIntent = waitForStarted(self, ModifyNameActivity.class);
		// The rename screen gets the user's id as the string "1001" in the "res" extra.
		assertEquals("1001", renameIntent.getStringExtra("res"));
		ModifyNameActivity rename = open(renameIntent);
		type(rename, R.id.name, "王芳");
		shadowOf(rename).clickMenuItem(R.id.action_save);
		waitUntil("renamed", rename::isFinishing);
		// Handing the rename result back updates both the name field and the action bar title. A
		// new open from the menu then carries the new name.
		shadowOf(self).receiveResult(renameIntent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("王芳", text(self.findViewById(android.R.id.content), R.id.name));
		assertEquals("王芳", self.getSupportActionBar().getTitle().toString());
		shadowOf(main).clickMenuItem(R.id.personInfo);
		assertEquals("王芳", waitForStarted(main, PersonalInfoActivity.class).getStringExtra("name"));

		ListView list = (ListView) drawer(main).findViewById(R.id.listView);
		// Drawer row 7 is SchoolInfoFragment, whose leader field shows the head's name.
		list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
		waitUntil("school head", () -> "张园长".equals(text(main.findViewById(R.id.content_frame), R.id.leader)));
		click(main, R.id.leaderLayout);
		PersonalInfoActivity head = open(waitForStarted(main, PersonalInfoActivity.class));
		assertEquals("张园长", text(head.findViewById(android.R.id.content), R.id.name));
		RoboMenu none = new RoboMenu(head);
		head.onCreateOptionsMenu(none);
		// Someone else's information offers no menu items at all.
		assertEquals(0, none.size());
		click(head, R.id.send_message);
		Intent chat = waitForStarted(head, NotifyActivity.class);
		// The message screen gets a message whose receiver is 1003, the head shown.
		assertEquals(1003, ((ResponseMessage.Message) chat.getSerializableExtra("notifyData")).getRecUserID());
	}

	@Test
	public void optionalUpdateDownloadsTheApkWithProgressAndAsksToInstall() throws Exception {
		// External storage is marked mounted before the download so the package can be written
		// there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = open(logIn("13800000001", "teach123"));
		AlertDialog dialog = waitForUpdateDialog();
		assertEquals("下次再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("发现新版本2.0"));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(main.isFinishing());
		// The downloaded file must equal the server's ApkBase64 bytes exactly.
		File apk = download(main);
		assertArrayEquals(apkBytes(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void forcedUpdateOffersOnlyUpdateOrExit() {
		// Setting lastversion to 2 turns the dialog into its forced form, where the negative
		// button exits.
		server.state().data.getAsJsonObject("Version").addProperty("lastversion", 2);
		MainActivity main = open(logIn("13800000001", "teach123"));
		AlertDialog dialog = waitForUpdateDialog();
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// Updating in the forced form finishes the main screen and starts UpdateServiceV2.
		assertTrue(main.isFinishing());
		assertEquals(UpdateServiceV2.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		MainActivity again = open(new Intent(main, MainActivity.class));
		// A reopened main screen shows the dialog again, and choosing exit finishes it.
		press(waitForUpdateDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());

		// no newer version: no dialog
		server.state().data.getAsJsonObject("Version").addProperty("versioncode", 1);
		// Resetting clears the last dialog, so a stale one cannot satisfy the check below.
		ShadowAlertDialog.reset();
		open(new Intent(main, MainActivity.class));
		// `settle` gives real time as well as looper time, so a dialog that waits for a response
		// would have shown by now.
		settle(3500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void interruptedDownloadResumesFromThePartialFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = open(logIn("13800000001", "teach123"));
		press(waitForUpdateDialog(), AlertDialog.BUTTON_POSITIVE);
		// what an interrupted download left: 1000 bytes (marked, so a fresh download would show)
		File dir = new File(Environment.getExternalStorageDirectory(), "timerecord/update");
		dir.mkdirs();
		byte[] apk = apkBytes();
		// 1000 bytes of 'x' in the "-incomplete" file differ from the real package, so a restart
		// from zero would be caught.
		byte[] part = new byte[1000];
		Arrays.fill(part, (byte) 'x');
		try (FileOutputStream out = new FileOutputStream(new File(dir, "timerecorder2.apk-incomplete"))) {
			out.write(part);
		}
		File done = download(main);
		byte[] got = Files.readAllBytes(done.toPath());
		// Same length as the package, the first 1000 bytes still the 'x' ones, and the rest equal
		// to the package from offset 1000. The download continued from the partial file's length.
		assertEquals(apk.length, got.length);
		assertArrayEquals(part, Arrays.copyOf(got, 1000));
		assertArrayEquals(Arrays.copyOfRange(apk, 1000, apk.length), Arrays.copyOfRange(got, 1000, got.length));
	}

	@Test
	public void refusedDownloadFailsAndAKeptPackageInstallsFromItsNotification() throws Exception {
		JsonObject version = server.state().data.getAsJsonObject("Version");
		String path = version.get("path").getAsString();
		// Changing the file ending makes the server answer 404, and the notification shows that
		// error.
		version.addProperty("path", path.replace(".apk", ".missing"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = open(logIn("13800000001", "teach123"));
		press(waitForUpdateDialog(), AlertDialog.BUTTON_POSITIVE);
		startDownload();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("failure", () -> "服务器错误404！（点击重新开始）".equals(notificationText(nm)));
		// A failed download starts no install screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// downloaded before: the tap on "下载成功" reaches a new service, which installs it
		UpdateServiceV2.serviceStart(main, path, 2);
		// This start really downloads the package, leaving it in place for the next one.
		download(main);
		// A second start finds the package already there and offers installation from the
		// notification.
		UpdateServiceV2.serviceStart(main, path, 2);
		startDownload();
		waitUntil("kept package", () -> "下载成功(点击安装)".equals(notificationText(nm)));
		// The notification's content intent is unwrapped to the intent it would send.
		Intent tap = shadowOf(shadowOf(nm).getNotification(R.layout.download_notification_layout).contentIntent).getSavedIntent();
		// A new service instance handles that tap and starts the install screen for the kept file.
		Robolectric.buildService(UpdateServiceV2.class, tap).create().get().onStartCommand(tap, 0, 1);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("timerecorder2.apk", new File(install.getData().getPath()).getName());
	}

	// ---- helpers ----

	private static String notificationText(NotificationManager nm) {
		// The download notification is posted under the layout's id. Null when none is shown.
		Notification n = shadowOf(nm).getNotification(R.layout.download_notification_layout);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Runs the service MainActivity started. */
	private static void startDownload() throws Exception {
		// The static field is cleared through reflection, so this start creates its own
		// downloader.
		java.lang.reflect.Field f = UpdateServiceV2.class.getDeclaredField("_updateService");
		f.setAccessible(true);
		f.set(null, null); // the service's static downloader from an earlier test
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateServiceV2.class.getName(), start.getComponent().getClassName());
		// The start must carry versioncode 2, the version the server offers.
		assertEquals(2, start.getIntExtra("versioncode", 0));
		// started without the controller's idle, which could hear the download end before its progress is seen
		Robolectric.buildService(UpdateServiceV2.class, start).create().get().onStartCommand(start, 0, 1);
	}

	/** Runs the service MainActivity started; returns the file the install screen is asked to open. */
	private File download(MainActivity main) throws Exception {
		// `startDownload` consumes the service start the update dialog recorded.
		startDownload();
		// the progress shows until the main thread hears the download has ended
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download runs on another thread, so the notification is polled every 10 ms against a
		// 20 s wall-clock deadline until its progress reads 100.
		long end = System.currentTimeMillis() + 20000;
		Notification n = null;
		while ((n = shadowOf(nm).getNotification(R.layout.download_notification_layout)) == null
				|| n.extras.getInt(Notification.EXTRA_PROGRESS) < 100) {
			assertTrue("progress notification", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		// At 100 % the text still reads as in progress, because the main thread has not yet heard
		// that the download ended.
		assertEquals("正在下载（点击取消）", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		final Intent[] install = new Intent[1];
		// A one-element array lets the lambda keep the started activity it popped.
		waitUntil("install", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Once installation starts, the progress notification is gone.
		assertNull(shadowOf(nm).getNotification(R.layout.download_notification_layout));
		File apk = new File(install[0].getData().getPath());
		assertEquals("timerecorder2.apk", apk.getName());
		// The finished package carries the plain name, and no "-incomplete" file is left beside
		// it.
		assertFalse(new File(apk.getPath() + "-incomplete").exists());
		return apk;
	}

	private byte[] apkBytes() {
		// The expected package is the Base64 text the server's Version data holds, decoded.
		return Base64.getDecoder().decode(server.state().data.getAsJsonObject("Version").get("ApkBase64").getAsString());
	}

	private static AlertDialog waitForUpdateDialog() {
		// Waits until a dialog is showing. Both update tests need it open before they press a
		// button.
		waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提醒", shadowOf(dialog).getTitle().toString());
		assertEquals("立刻升级", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		return dialog;
	}

	/** Taps the first rows of the left drawer and checks the screen each opens, in order. */
	private static void drawerOpens(MainActivity main, String... screens) {
		// Each row is clicked, then the looper is idled so the click's work runs.
		ListView menu = (ListView) drawer(main).findViewById(R.id.listView);
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(main).getNextStartedActivity();
			// The screen is named by the started activity's class with the package removed, for
			// example "…UrlActivity" becomes "UrlActivity". If nothing started, the fragment now
			// in content_frame is used.
			assertEquals("row " + i, screens[i],
					started != null ? started.getComponent().getClassName().replaceAll(".*\\.", "") : content(main));
		}
	}

	private static String content(MainActivity main) {
		// Names the fragment in content_frame by its simple class name.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName();
	}

	/** A dialog button's listener runs from the main looper. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View drawer(MainActivity main) {
		return main.findViewById(R.id.left_drawer);
	}

	private static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		// Null when the root holds no view with that id.
		return view == null ? null : view.getText().toString();
	}

	/** Lets the drawers slide: they move as frames are drawn. */
	private static void frames(MainActivity main) {
		// Draws the decor view into a 480×800 bitmap after each 20 ms of looper time: 40 rounds,
		// 800 ms in all.
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			main.getWindow().getDecorView().draw(canvas);
		}
	}

	private static void settle(long millis) {
		// Alternates 50 ms of looper time with 20 ms of real sleep until the real time is used up.
		// For 3500 ms that is about 175 rounds, so background threads get time to finish as well.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupted sleep is rethrown unchecked, so `settle` needs no throws clause.
				throw new RuntimeException(e);
			}
		}
	}
}
