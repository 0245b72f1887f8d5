/*
 * Robolectric tests drive the app's activities against the test server's state to check messaging:
 * sending from the chat menu, refusing empty or failed sends, marking messages and notices read,
 * handling pushed broadcasts, and paging the notice list and message drawer. The helpers read a
 * list by building every adapter row and joining its texts, find rows by text, open conversations
 * from the right drawer, and look up the server's "Chats" and "Notices" entries as JSON. The tests
 * wait with waitUntil for requests to settle before they assert. They use the support class's
 * logIn, open and waitForStarted to follow each started intent into the next activity.
 */
package com.peldabex.timerecorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.AppTestSupport;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseMessage;
import com.peldabex.timerecorder.receiver.PushReceiver;
import com.peldabex.timerecorder.util.ConstantVar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-18: messages, conversations, pushed messages and school notices. */
public class MessageNoticeJobsTest extends AppTestSupport {


	/** Texts of each row of a list, as its adapter makes them. */
	static List<String> rows(ListView list) {
		// Each row is built with a null convertView, so no view is reused. Header and footer rows
		// are included, so an index here is the same position that performItemClick and getItem
		// take.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		return l;
	}

	/** Position (header included) of the first row of a list whose texts contain the text. */
	static int rowWith(ListView list, String text) {
		List<String> rows = rows(list);
		// Only the first match is returned. The error lists every row, so a failed lookup shows
		// what the list held.
		for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
		throw new AssertionError(text + " not in " + rows);
	}

	static ListView drawer(MainActivity main) {
		ListView drawer = (ListView) main.findViewById(R.id.right_drawer).findViewById(R.id.unreadListView);
		// The header and footer take two rows, so a count above 2 means at least one real entry
		// has loaded.
		waitUntil("message drawer", () -> drawer.getAdapter() != null && drawer.getAdapter().getCount() > 2);
		return drawer;
	}

	/** Opens the conversation of a drawer row and waits for its thread. */
	static ActivityController<NotifyActivity> conversation(MainActivity main, String row) {
		ListView drawer = drawer(main);
		int position = rowWith(drawer, row);
		// The position is passed as both position and id, with no view, which is enough for the
		// drawer's click listener here.
		drawer.performItemClick(null, position, position);
		// The intent main started is built into its own controller, and setup() takes it through
		// create, start and resume.
		ActivityController<NotifyActivity> c = Robolectric.buildActivity(NotifyActivity.class, waitForStarted(main, NotifyActivity.class)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.notifyList);
		// A count above 1 means the thread has rows beyond its fixed one.
		waitUntil("thread", () -> list.getAdapter().getCount() > 1);
		return c;
	}

	List<JsonObject> chats() {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : server.state().list("Chats")) l.add(e.getAsJsonObject());
		return l;
	}

	JsonObject find(String list, int id) {
		// Returns null when no entry in the named list has that ID.
		for (JsonElement e : server.state().list(list)) if (e.getAsJsonObject().get("ID").getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	boolean readBy(int notice, int user) {
		// "ReadBy" holds the IDs of the users who have read the notice.
		for (JsonElement e : find("Notices", notice).getAsJsonArray("ReadBy")) if (e.getAsInt() == user) return true;
		return false;
	}

	JsonObject lastChat() {
		// The last entry is the most recently added chat; an empty "Chats" list makes get(-1)
		// throw.
		return chats().get(chats().size() - 1);
	}

	static int bellIcon(MainActivity main) {
		// getCreatedFromResId gives the drawable resource the bell icon was made from, so callers
		// compare it with R.drawable constants.
		return shadowOf(menu(main).findItem(R.id.action_rightdrawer).getIcon()).getCreatedFromResId();
	}

	static Menu menu(Activity a) {
		return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
	}

	/** The conversation's input (the rows have a "content" too). */
	static EditText input(Activity conv) {
		// Searching from the send button's parent keeps the lookup inside the input bar.
		return (EditText) ((View) conv.findViewById(R.id.action_send).getParent()).findViewById(R.id.content);
	}

	static void push(int type, int sender, String message) {
		// setPackage limits the broadcast to receivers in the app's own package.
		Intent intent = new Intent(PushReceiver.ACTION).setPackage(AppData.getContext().getPackageName());
		// For example, push(1, 1001, "x") sends {"Type":1,"SendUserID":1001,"Message":"x"}; the
		// message is placed inside the quotes as it is.
		intent.putExtra(PushReceiver.PAYLOAD, "{\"Type\":" + type + ",\"SendUserID\":" + sender + ",\"Message\":\"" + message + "\"}");
		AppData.getContext().sendBroadcast(intent);
		waitUntil("push", () -> true);
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) AppData.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void teacherSendsAMessageFromTheChatMenuAndRepliesInTheConversation() {
		MainActivity main = open(logIn("13800000001", "teach123"));
		shadowOf(main).clickMenuItem(R.id.action_rightdrawer);
		shadowOf(main).clickMenuItem(R.id.action_chat);
		// Picks the first option of the dialog the chat menu item shows.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		UpChatActivity up = open(waitForStarted(main, UpChatActivity.class));
		click(up, R.id.shareLayout);
		Intent pick = waitForStarted(up, ShareRangeTeacherActivity.class);
		ShareRangeTeacherActivity picker = open(pick);
		ListView teachers = (ListView) picker.findViewById(R.id.list);
		waitUntil("teachers", () -> teachers.getAdapter() != null && teachers.getAdapter().getCount() > 0);
		teachers.getAdapter().getView(rowWith(teachers, "张园长"), null, teachers).performClick();
		shadowOf(picker).clickMenuItem(R.id.action_complete);
		// Hands the picker's result code and intent back to the compose screen as if the picker
		// had returned normally.
		shadowOf(up).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("张园长", ((TextView) up.findViewById(R.id.share)).getText().toString());

		type(up, R.id.text, "下午来一下办公室");
		shadowOf(up).clickMenuItem(R.id.action_send);
		NotifyActivity conv = open(waitForStarted(up, NotifyActivity.class));
		// Picking 张园长 sets the recipient to user 1003, the same user who logs in with 13800000003
		// below.
		assertEquals(1003, lastChat().get("RecUserID").getAsInt());
		ListView thread = (ListView) conv.findViewById(R.id.notifyList);
		waitUntil("thread", () -> rows(thread).toString().contains("下午来一下办公室"));

		input(conv).setText("带上教案");
		click(conv, R.id.action_send);
		// The reply shows as the last row at once; the server's copy is checked only after the
		// wait below.
		assertTrue(rows(thread).get(thread.getAdapter().getCount() - 1).contains("带上教案"));
		waitUntil("reply stored", () -> "带上教案".equals(lastChat().get("Content").getAsString()));
		// 1001 is the logged-in teacher, so the reply goes from the teacher back to the same
		// recipient.
		assertEquals(1001, lastChat().get("SendUserID").getAsInt());
		assertEquals(1003, lastChat().get("RecUserID").getAsInt());

		// the recipient's drawer shows both, unread (logged out first)
		AppData.preferences(AppData.getContext()).edit().clear().commit();
		ListView drawer = drawer(open(logIn("13800000003", "both123")));
		assertTrue(rows(drawer).get(rowWith(drawer, "王老师")).contains("带上教案"));
		// The count is 2: the first message plus the reply.
		assertEquals(2, ((ResponseMessage.Message) drawer.getAdapter().getItem(rowWith(drawer, "王老师"))).getMessageCount());
	}

	@Test
	public void anEmptyMessageIsRefused() {
		MainActivity main = open(logIn("13800000002", "parent123"));
		NotifyActivity conv = conversation(main, "王老师").get();
		// Both counts are saved first, so the refusals below can be shown to add nothing.
		int stored = chats().size(), shown = ((ListView) conv.findViewById(R.id.notifyList)).getAdapter().getCount();
		click(conv, R.id.action_send);
		// An empty send is refused with an animation on the input, not a new row.
		assertNotNull(input(conv).getAnimation());
		assertEquals(shown, ((ListView) conv.findViewById(R.id.notifyList)).getAdapter().getCount());

		Intent intent = new Intent(main, UpChatActivity.class).putExtra("sendType", 1);
		// CURRENTROLE is static state that the compose screen reads, so it is set before that
		// screen is opened directly.
		ConstantVar.CURRENTROLE = 1;
		UpChatActivity up = open(intent);
		type(up, R.id.text, "没有收件人");
		shadowOf(up).clickMenuItem(R.id.action_send);
		// With text but no recipient, the recipient area animates instead of sending.
		assertNotNull(up.findViewById(R.id.shareLayout).getAnimation());
		type(up, R.id.text, "");
		assertFalse(menu(up).findItem(R.id.action_send).isEnabled());
		waitUntil("no request", () -> true);
		// The unchanged chat count shows that no refused attempt reached the server.
		assertEquals(stored, chats().size());

		// a message that never reaches the server does not stay as sent
		server.stop();
		input(conv).setText("在吗");
		click(conv, R.id.action_send);
		waitUntil("send failed", AppTestSupport::requestsDone);
		// After the failed request the optimistic row is gone, and the count is back to its
		// earlier value.
		assertEquals(shown, ((ListView) conv.findViewById(R.id.notifyList)).getAdapter().getCount());
		assertTrue(ShadowToast.showedToast("发送失败"));
	}

	@Test
	public void unreadMessagesAndNoticesBecomeReadWhenOpened() {
		MainActivity main = open(logIn("13800000002", "parent123"));
		ListView drawer = drawer(main);
		SharedPreferences newMessage = AppData.getContext().getSharedPreferences(ConstantVar.NEWMESSAGE, 0);
		// At first the bell shows the unread icon, and the NEWMESSAGE preferences hold entries.
		assertEquals(R.drawable.ic_notifications_20, bellIcon(main));
		assertFalse(newMessage.getAll().isEmpty());
		assertTrue(rows(drawer).toString(), rows(drawer).get(rowWith(drawer, "王老师")).contains("明天记得带水杯。"));

		ActivityController<NotifyActivity> c = conversation(main, "王老师");
		// The conversation is fully closed before the server's Read flag for chat 7003 is checked.
		c.pause().stop().destroy();
		assertTrue(find("Chats", 7003).get("Read").getAsBoolean());
		int notice = rowWith(drawer, "清明节放假");
		drawer.performItemClick(null, notice, notice);
		AnnouncementActivity a = open(waitForStarted(main, AnnouncementActivity.class));
		assertEquals("学校公告", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		assertEquals("小一班、小二班、中一班", ((TextView) a.findViewById(R.id.recievename)).getText().toString());
		// The parent who logs in here is user 1002 in "ReadBy".
		waitUntil("notice read", () -> readBy(8001, 1002));

		int group = rowWith(drawer, "家长会");
		drawer.performItemClick(null, group, group);
		open(waitForStarted(main, AnnouncementActivity.class));
		waitUntil("group notice read", () -> readBy(8003, 1002));

		shadowOf(main).clickMenuItem(R.id.action_messagerefresh);
		// A refresh with nothing left unread switches the bell to the _g_ icon and empties
		// NEWMESSAGE.
		waitUntil("all read", () -> bellIcon(main) == R.drawable.ic_notifications_g_20);
		assertTrue(newMessage.getAll().isEmpty());
	}

	@Test
	public void aPushShowsInTheOpenConversationAndOtherwiseNotifies() {
		MainActivity main = open(logIn("13800000002", "parent123"));
		// The timeline must finish loading first so that its requests do not overlap the push
		// handling.
		waitUntil("timeline loaded", () -> main.findViewById(R.id.welcome).getVisibility() == View.GONE);
		ActivityController<NotifyActivity> c = conversation(main, "王老师");
		ListView thread = (ListView) c.get().findViewById(R.id.notifyList);
		int shown = thread.getAdapter().getCount();
		// With the conversation open, the pushed text becomes a new row at index shown and no
		// notification is posted.
		push(1, 1001, "明天春游");
		assertEquals(shown + 1, thread.getAdapter().getCount());
		assertTrue(rows(thread).get(shown).contains("明天春游"));
		assertTrue(notifications().getAllNotifications().isEmpty());

		// closed: the drawer reloads and a notification leads to it
		c.pause().stop().destroy();
		// The chat is stored on the server before the push, so the drawer reload that the push
		// causes finds it; Created uses the /Date(ms)/ form.
		server.state().list("Chats").add(new Gson().fromJson("{'ID':9901,'SendUserID':1001,'RecUserID':1002,'Content':'带好雨衣','Created':'/Date("
				+ System.currentTimeMillis() + ")/','Read':false}", JsonObject.class));
		push(1, 1001, "带好雨衣");
		ListView drawer = drawer(main);
		waitUntil("drawer reloaded", () -> rows(drawer).get(rowWith(drawer, "王老师")).contains("带好雨衣"));
		// The notification checked has ID 1 for this type-1 message push; the type-2 push below is
		// read from ID 2.
		Notification n = notifications().getNotification(1);
		assertEquals("带好雨衣", shadowOf(n).getContentText().toString());
		Intent byMessage = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(byMessage.getBooleanExtra(ConstantVar.BYMESSAGE, false));
		// both finish in onCreate, where Android stops their start
		MainActivity byPush = Robolectric.buildActivity(MainActivity.class, byMessage).create().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, waitForStarted(byPush, LoginActivity.class)).create().get();
		SplashActivity splash = open(waitForStarted(login, SplashActivity.class));
		// Three seconds on the main looper let the splash screen's delay pass before it starts
		// MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity again = open(waitForStarted(splash, MainActivity.class));
		// Because the intent carries BYMESSAGE, the new main screen opens with its end-side
		// message drawer shown.
		assertTrue(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));

		// a new timeline record: recorded and notified until the timeline loads again
		// the timeline's answer clears the record: it is in before the push
		waitUntil("timeline loaded", () -> requestsDone());
		push(2, 1001, "王老师发布了新照片");
		assertTrue(shadowOf(notifications().getNotification(2).contentIntent).getSavedIntent().getBooleanExtra(ConstantVar.BYNEWTIMLINE, false));
		SharedPreferences newTimeLine = AppData.getContext().getSharedPreferences(ConstantVar.NEWTIMELINE, 0);
		// Preferences in NEWTIMELINE are keyed by the sender's ID as a string; one push from 1001
		// gives a count of 1.
		assertEquals(1, newTimeLine.getInt("1001", 0));
		open(new Intent(again, MainActivity.class));
		// Opening the main screen again reloads the timeline, and its answer clears the pending
		// record.
		waitUntil("timeline reloaded", () -> newTimeLine.getAll().isEmpty());
	}

	@Test
	public void noticesPageOnAfterAPullAndAReopenAndTheirFooterOpensNone() {
		addNotices(20);
		MainActivity main = open(logIn("13800000001", "teach123"));
		ListView first = notices(main);
		// The first page is 20 notices plus the header and footer rows.
		waitUntil("first page", () -> requestsDone() && first.getAdapter().getCount() == 20 + 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the rows have slid in
		pull(first);
		// 23 + 2 is 23 notices with header and footer: the 20 added here and 3 more that the
		// teacher already sees.
		assertEquals(23 + 2, readToTheEnd(first, 20));
		ListView notices = notices(main);
		// A freshly opened list pages to the same total as the one reloaded by the pull.
		assertEquals(23 + 2, readToTheEnd(notices, 20));
		tapFooter(main, notices);
	}

	@Test
	public void theMessageDrawerPagesOnInANewMainScreenAndItsFooterOpensNone() {
		addNotices(10);
		MainActivity main = open(logIn("13800000002", "parent123"));
		int all = readToTheEnd(drawer(main), 10);
		MainActivity again = open(new Intent(main, MainActivity.class));
		// A new main screen's drawer must page to the same total, so paging state is not lost with
		// the old activity.
		assertEquals(all, readToTheEnd(drawer(again), 10));
		tapFooter(again, drawer(again));
	}

	/** Scrolls to the end as a user does until no more rows come; returns the rows with header and footer. */
	static int readToTheEnd(ListView list, int firstPage) {
		// The wait before paging makes sure the count starts from a complete first page.
		waitUntil("first page", () -> requestsDone() && list.getAdapter().getCount() == firstPage + 2);
		int before;
		do {
			before = list.getAdapter().getCount();
			TimeLineJobsTest.scrollToEnd(list);
			waitUntil("next page", AppTestSupport::requestsDone);
		} while (list.getAdapter().getCount() > before);
		return list.getAdapter().getCount();
	}

	/** A tap on the list's loading footer opens nothing. */
	static void tapFooter(Activity activity, ListView list) {
		// The loading footer is the last adapter position.
		int footer = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		// No activity start may follow a tap on the footer.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Notices to class 101 like 8003, newest first. */
	void addNotices(int n) {
		for (int k = 0; k < n; k++) {
			// deepCopy keeps each added notice separate from 8003 and from the others.
			JsonObject added = find("Notices", 8003).deepCopy();
			added.addProperty("ID", 8100 + k);
			// Each copy is dated k seconds earlier; for n = 3, IDs 8100, 8101 and 8102 are dated
			// now, now−1000 ms and now−2000 ms.
			added.addProperty("Created", "/Date(" + (System.currentTimeMillis() - k * 1000) + ")/");
			server.state().list("Notices").add(added);
		}
	}

	/** The notice list, opened from the left drawer. */
	static ListView notices(MainActivity main) {
		// Item 1 of the left drawer shows the notice list in content_frame.
		drawerItem(main, 1);
		waitUntil("notice list", () -> main.findViewById(R.id.content_frame).findViewById(R.id.unreadListView) != null);
		// The lookup is limited to content_frame because the right drawer's list has the same ID.
		return (ListView) main.findViewById(R.id.content_frame).findViewById(R.id.unreadListView);
	}

	@Test
	public void teacherReadsASchoolNoticeFromTheNoticeList() {
		MainActivity main = open(logIn("13800000001", "teach123"));
		drawerItem(main, 1);
		waitUntil("notice list", () -> main.findViewById(R.id.content_frame).findViewById(R.id.unreadListView) != null);
		ListView notices = (ListView) main.findViewById(R.id.content_frame).findViewById(R.id.unreadListView);
		waitUntil("notices", () -> notices.getAdapter() != null && notices.getAdapter().getCount() > 2);
		// a pull reloads the list and opens none of its notices
		JsonObject added = find("Notices", 8003).deepCopy();
		added.addProperty("ID", 8099);
		added.addProperty("Content", "明天请带雨伞。");
		// The new notice goes in only after the list has loaded, so it can appear only through the
		// pull.
		server.state().list("Notices").add(added);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the rows have slid in
		pull(notices);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The pull started no activity, so it did not open any notice.
		assertNull(shadowOf(main).getNextStartedActivity());
		waitUntil("reloaded", () -> rows(notices).toString().contains("明天请带雨伞"));
		int row = rowWith(notices, "家长会");
		// A group notice row names its receivers, here beginning with 小一班.
		assertTrue(rows(notices).get(row), rows(notices).get(row).contains("发送给：小一班"));
		notices.performItemClick(null, row, row);
		AnnouncementNotifyManageActivity a = open(waitForStarted(main, AnnouncementNotifyManageActivity.class));
		assertEquals("群发通知", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		assertEquals("小一班家长会定于周四晚7点。", ((TextView) a.findViewById(R.id.content)).getText().toString());
		// Opening the notice records teacher 1001 in its "ReadBy" list on the server.
		waitUntil("marked read", () -> readBy(8003, 1001));
	}
}
