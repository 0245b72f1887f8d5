/*
 * Robolectric tests that drive the posting screens from login to the stored record against the
 * test backend that AppTestSupport runs. Each test opens a compose screen, picks media from the
 * fake media store, chooses receivers on a range screen, sends, and then starts the upload service
 * by hand. It then checks the server's Records list, the toast, the notification and the timeline.
 * Screens follow the app's own order: waitForStarted takes the intent a screen started, open
 * builds the next screen from it, and back hands that screen's result to its caller. Media.rows
 * and the static MyBitmap maps live across tests, so freshDevice empties them before each one.
 */
package com.peldabex.timerecorder.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.AppTestSupport;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.backend.State;
import com.peldabex.timerecorder.data.RequestManager;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.po.ResponseTimeLine.TimeLine;
import com.peldabex.timerecorder.service.UpLoadService;
import com.peldabex.timerecorder.ui.activity.base.BaseUpActivity;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.photos.MyBitmap;
import com.peldabex.timerecorder.view.AssortView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 12-16: posting photos, a video, audio and a journal, and choosing who sees them. */
public class PostJobsTest extends AppTestSupport {

	/** The device's media store, as AlbumHelper and VideoPickActivity query it (Robolectric has none). */
	public static class Media extends ContentProvider {
		/**
		 * Rows by URI path, each list in insert order; static so the rows outlive the provider
		 * instance that setupContentProvider creates.
		 */
		static final Map<String, List<ContentValues>> rows = new HashMap<String, List<ContentValues>>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Selection, args and order are ignored, so a query returns every row stored under the
			// path, in insert order.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows.getOrDefault(uri.getPath(), new ArrayList<ContentValues>())) {
				Object[] row = new Object[projection.length];
				// Each requested column is read from the stored values by name; a column that was
				// never stored comes back null.
				for (int k = 0; k < projection.length; k++) row[k] = v.get(projection[k]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Keyed by path, so images and videos inserted under their own external-content URIs
			// land in separate lists.
			rows.computeIfAbsent(uri.getPath(), k -> new ArrayList<ContentValues>()).add(values);
			// Returns the table URI, not a URI for the new row.
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			// Delete and update throw, so any screen that calls them fails the test.
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			throw new UnsupportedOperationException();
		}
	}

	@Before
	public void freshDevice() {
		MyBitmap.pathMap.clear();
		MyBitmap.newPathMap.clear();
		Media.rows.clear();
		// Registered after the rows are cleared, under MediaStore's authority "media", so the
		// app's MediaStore queries reach this provider.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	@Test
	public void parentPostsTwoAlbumPhotosWithAMemoAndTheyShowOnTheTimeline() throws Exception {
		// Different seeds give the two photos different noise, so they are different files with
		// the same bucket.
		photo("a.jpg", 1);
		photo("b.jpg", 2);
		Intent home = logIn("13800000002", "parent123");
		MainActivity main = open(home);
		compose(main, R.id.compose_photo);
		// Takes the dialog's second item, the one that leads on to the album screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		UpPhotoActivity up = open(waitForStarted(main, UpPhotoActivity.class));
		Intent toAlbum = waitForStarted(up, PhotoAlbumActivity.class);
		PhotoAlbumActivity album = open(toAlbum);
		((ListView) album.findViewById(R.id.albumList)).performItemClick(null, 0, 0);
		Intent toGrid = waitForStarted(album, PhotoGridActivity.class);
		PhotoGridActivity grid = open(toGrid);
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		for (int i = 0; i < 2; i++)
			cells.getAdapter().getView(i, null, cells).findViewById(R.id.selected).performClick();
		// Selection is counted in the action bar title, which must read "2" before the choice is
		// confirmed.
		waitUntil("two chosen", () -> "2".contentEquals(grid.getSupportActionBar().getTitle()));
		shadowOf(grid).clickMenuItem(R.id.action_choose);
		back(album, toGrid, grid);
		// meanwhile the folder for the scaled copies was cleared
		assertTrue(new File(Environment.getExternalStorageDirectory(), "haizi520").delete());
		back(up, toAlbum, album);
		waitUntil("title counts the photos", () -> String.valueOf(up.getSupportActionBar().getTitle()).startsWith("2张照片"));
		// No receiver was chosen, so the row shows its default range text.
		assertEquals("所有孩子", text(up, R.id.share));
		type(up, R.id.text, "春游带\"水壶\",别忘了");
		shadowOf(up).clickMenuItem(R.id.action_send);
		// Must follow the send click, since runUpload takes the next service the app started.
		runUpload();
		waitForToast("上传成功");
		assertEquals("上传成功", lastNotification());

		JsonObject rec = lastRecord();
		// Record type as stored; the other tests expect 2 for video, 3 for audio and 4 for a
		// journal.
		assertEquals(6, rec.get("Type").getAsInt());
		assertEquals("春游带\"水壶\",别忘了", rec.get("Content").getAsString());
		assertEquals(2, rec.getAsJsonArray("Pic").size());
		// Reopening the home intent loads the timeline again, with the new record on it.
		TimeLine shown = onTimeline(open(home), rec.get("Id").getAsInt());
		// The picture URLs keep their order from the record to the timeline item.
		assertEquals(rec.getAsJsonArray("Pic").get(1).getAsString(), shown.getPic().get(1));
	}

	@Test
	public void teacherPostsALocalVideoToAClassAndItsParentSeesIt() throws Exception {
		// 20000 bytes go up as three pages, 0 to 2, as the page check in the upload test shows.
		File clip = video("walk.mp4", 20000);
		MainActivity main = open(logIn("13800000001", "teach123"));
		UpVideoActivity up = pickVideo(main);
		chooseRange(up, ShareRangeActivity.class, "小一班");
		assertEquals("小一班", text(up, R.id.share));
		shadowOf(up).clickMenuItem(R.id.action_send);
		runUpload();
		waitForToast("上传成功");

		JsonObject rec = lastRecord();
		assertEquals(2, rec.get("Type").getAsInt());
		// The server's copy must match the clip byte for byte.
		assertArrayEquals(Files.readAllBytes(clip.toPath()), server.state().uploads.get(rec.get("Url").getAsString()).bytes);
		// logInAgain drops the teacher's session first, so the timeline shown is the parent's.
		TimeLine shown = onTimeline(open(logInAgain("13800000002", "parent123")), rec.get("Id").getAsInt());
		assertEquals(rec.get("Url").getAsString(), shown.getUrl());
	}

	@Test
	public void parentRecordsAudioAndItShowsOnTheTimeline() throws Exception {
		// Fake microphone: each read sleeps n/8 ms, which is real time for n samples at 8000 a
		// second, and reports every sample as read.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int off, int n, boolean blocking) {
				try {
					// For example, a read of 800 samples sleeps 100 ms.
					Thread.sleep(n / 8); // 8000 samples a second
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return n;
			}
		});
		Intent home = logIn("13800000002", "parent123");
		MainActivity main = open(home);
		compose(main, R.id.compose_audio);
		UpAudioActivity up = open(waitForStarted(main, UpAudioActivity.class));
		View record = up.findViewById(R.id.audio);
		touch(record, MotionEvent.ACTION_DOWN, 0);
		// about a second of sound (32 kbit/s) is in the file before the finger lifts
		File recordings = new File(Environment.getExternalStorageDirectory(), "haizi520");
		waitUntil("recording", () -> {
			File[] files = recordings.listFiles();
			// At 32 kbit/s the file grows by 4000 bytes a second, so more than 4096 bytes means
			// about a second has been recorded; exactly one file must exist.
			return files != null && files.length == 1 && files[0].length() > 4096;
		});
		touch(record, MotionEvent.ACTION_UP, 0);
		assertTrue(sendItem(up).isEnabled());
		shadowOf(up).clickMenuItem(R.id.action_send);
		runUpload();
		waitForToast("上传成功");

		JsonObject rec = lastRecord();
		assertEquals(3, rec.get("Type").getAsInt());
		// The stored upload keeps an .mp3 file name.
		assertTrue(server.state().uploads.get(rec.get("Url").getAsString()).fileName.endsWith(".mp3"));
		onTimeline(open(home), rec.get("Id").getAsInt());
	}

	@Test
	public void anAudioScreenLeftWhileRecordingLetsTheNextOneRecord() {
		MainActivity main = open(logIn("13800000002", "parent123"));
		compose(main, R.id.compose_audio);
		Intent toAudio = waitForStarted(main, UpAudioActivity.class);
		// Built through a controller so the screen can be destroyed while the button is still
		// down.
		ActivityController<UpAudioActivity> left = Robolectric.buildActivity(UpAudioActivity.class, toAudio).setup();
		touch(left.get().findViewById(R.id.audio), MotionEvent.ACTION_DOWN, 0);
		// the user leaves with the finger still on the button, then comes back
		left.pause().stop().destroy();
		// A second instance from the same intent; for send to be enabled after its own press and
		// lift, the first screen must have let go of the recording.
		UpAudioActivity up = open(toAudio);
		touch(up.findViewById(R.id.audio), MotionEvent.ACTION_DOWN, 0);
		touch(up.findViewById(R.id.audio), MotionEvent.ACTION_UP, 0);
		assertTrue(sendItem(up).isEnabled());
	}

	@Test
	public void teacherPostsAJournalToAStudentWhoseParentSeesIt() {
		MainActivity main = open(logIn("13800000001", "teach123"));
		compose(main, R.id.compose_journals);
		UpJournalActivity up = open(waitForStarted(main, UpJournalActivity.class));
		chooseRange(up, ShareRangeActivity.class, "李小明");
		type(up, R.id.text, "今天学会了系鞋带");
		shadowOf(up).clickMenuItem(R.id.action_send);
		// No runUpload here: the success toast for a journal comes without the upload service.
		waitForToast("上传成功");
		assertTrue(up.isFinishing());

		JsonObject rec = lastRecord();
		assertEquals(4, rec.get("Type").getAsInt());
		assertEquals("今天学会了系鞋带", rec.get("Content").getAsString());
		TimeLine shown = onTimeline(open(logInAgain("13800000002", "parent123")), rec.get("Id").getAsInt());
		assertEquals("今天学会了系鞋带", shown.getContent());
	}

	@Test
	public void shareRangeJumpsByLetterSearchesAndChecksIntoTheReceivers() {
		MainActivity main = open(logIn("13800000001", "teach123"));
		compose(main, R.id.compose_journals);
		UpJournalActivity up = open(waitForStarted(main, UpJournalActivity.class));
		click(up, R.id.shareLayout);
		Intent toRange = waitForStarted(up, ShareRangeActivity.class);
		ShareRangeActivity range = open(toRange);
		ExpandableListView list = (ExpandableListView) range.findViewById(R.id.list);
		waitUntil("students and classes", () -> list.getExpandableListAdapter() != null);

		// the letter index: "Z" jumps to 张小华's group
		AssortView assort = (AssortView) range.findViewById(R.id.assort);
		// The index strip needs a size before touches map to letters; here it is 24 by 270 pixels.
		assort.layout(0, 0, 24, 270);
		// y 255 lies near the bottom of the strip; the notice shows the letter under the finger.
		touch(assort, MotionEvent.ACTION_DOWN, 255);
		assertEquals("Z", text(range, R.id.pb_letter_notice));
		// The flat selected position is turned into a packed position to read which group the jump
		// selected.
		int group = ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getSelectedItemPosition()));
		assertEquals("张小华", ((ShareBody) list.getExpandableListAdapter().getChild(group, 0)).getRealName());

		// the search keeps the names that contain the text
		AutoCompleteTextView search = (AutoCompleteTextView) ((ViewGroup) ((ViewGroup) range.findViewById(R.id.showRangeLayout)).getChildAt(0)).getChildAt(0);
		search.setText("小红");
		// Filtering is asynchronous, so the test waits for the single match.
		waitUntil("filtered", () -> search.getAdapter().getCount() == 1);
		assertEquals("李小红", ((ShareBody) search.getAdapter().getItem(0)).getRealName());
		// checks in the list
		check(range, "李小红");
		check(range, "中一班");
		shadowOf(range).clickMenuItem(R.id.action_complete);
		back(up, toRange, range);
		// Chosen names are joined with "、", the class ahead of the student.
		assertEquals("中一班、李小红", text(up, R.id.share));
		// As "id:type", the class goes in with type 4 and the student with type 6.
		assertEquals(Arrays.asList("103:4", "2002:6"), receivers(up));

		// teachers (UpChat "to teachers") become users, departments stay groups
		UpChatActivity chat = chatTo(main, 0);
		chooseRange(chat, ShareRangeTeacherActivity.class, "赵老师");
		assertEquals(Arrays.asList("1004:2"), receivers(chat));
		chat = chatTo(main, 2);
		chooseRange(chat, ShareRangeDepartmentActivity.class, "教学部");
		assertEquals(Arrays.asList("2:4"), receivers(chat));
	}

	@Test
	public void aRangeListThatFailsStopsItsProgress() throws Exception {
		MainActivity main = open(logIn("13800000001", "teach123"));
		compose(main, R.id.compose_journals);
		UpJournalActivity up = open(waitForStarted(main, UpJournalActivity.class));
		UpChatActivity chat = chatTo(main, 0);
		// Waits until the main screen's calls are done, so the range screen's students call is the
		// only one in the queue for onlyRequest.
		waitUntil("main screen's calls", AppTestSupport::requestsDone);
		// the network goes as the students arrive, before the class tree is asked
		click(up, R.id.shareLayout);
		Intent to = waitForStarted(up, ShareRangeActivity.class);
		Activity range;
		// As the comment says, holding the server state's monitor while the screen opens keeps the
		// backend from answering before the screen exists.
		synchronized (server.state()) { // the backend answers once the screen is open
			range = open(to);
		}
		Request<?> students = onlyRequest();
		// Polls for up to 20 seconds until the students response has been delivered.
		for (long end = System.currentTimeMillis() + 20000; !students.hasHadResponseDelivered() && System.currentTimeMillis() < end;)
			Thread.sleep(5);
		// Stopping the server now makes the class-tree call that follows the students fail.
		server.stop();
		waitUntil("class tree failed", AppTestSupport::requestsDone);
		// The failed call must still hide the progress bar.
		assertEquals(View.GONE, range.findViewById(R.id.progressBar).getVisibility());
		// no network: the students fail, and the teachers
		rangeFails(up, ShareRangeActivity.class);
		rangeFails(chat, ShareRangeTeacherActivity.class);
	}

	@Test
	public void uploadSendsEveryPageInOrderAndAFailedCompletionIsReported() throws Exception {
		File clip = video("walk.mp4", 20000);
		MainActivity main = open(logIn("13800000002", "parent123"));
		UpVideoActivity up = pickVideo(main);
		shadowOf(up).clickMenuItem(R.id.action_send);
		runUpload();
		waitForToast("上传成功");
		// the file is let go once its pages are sent
		assertEquals(0, openHandles(clip));
		State.Upload done = server.state().uploads.get(lastRecord().get("Url").getAsString());
		assertEquals(Arrays.asList(0, 1, 2), done.received);
		assertEquals(Integer.valueOf(1002), done.userId);

		// the session ends on the server before the second post: the file goes up, the post is refused
		int records = server.state().list("Records").size();
		up = pickVideo(main);
		// Clearing the sessions makes the server refuse the current session from here on.
		server.state().sessions.clear();
		shadowOf(up).clickMenuItem(R.id.action_send);
		runUpload();
		waitForToast("上传失败");
		assertEquals("上传失败", lastNotification());
		// The refused post leaves the record count as it was.
		assertEquals(records, server.state().list("Records").size());
	}

	@Test
	public void emptyPostsAreRefused() {
		MainActivity main = open(logIn("13800000001", "teach123"));
		int records = server.state().list("Records").size();
		// a journal without text cannot be sent
		compose(main, R.id.compose_journals);
		UpJournalActivity journal = open(waitForStarted(main, UpJournalActivity.class));
		// Typing and then clearing the field makes the text watcher run both ways, so send goes
		// from enabled back to disabled.
		type(journal, R.id.text, "x");
		type(journal, R.id.text, "");
		assertFalse(sendItem(journal).isEnabled());
		// with text but nobody chosen, send shakes the range row and posts nothing
		type(journal, R.id.text, "没有人看");
		shadowOf(journal).clickMenuItem(R.id.action_send);
		// Sending without a receiver starts an animation on the range row and leaves the screen
		// open.
		assertNotNull(journal.findViewById(R.id.shareLayout).getAnimation());
		assertFalse(journal.isFinishing());
		// a photo post without photos cannot be sent
		compose(main, R.id.compose_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(sendItem(open(waitForStarted(main, UpPhotoActivity.class))).isEnabled());
		// No upload service was started and no record was stored.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(records, server.state().list("Records").size());
	}

	/** Opens the range screen, whose lists fail: once answered, the progress is gone. */
	private static void rangeFails(BaseUpActivity up, Class<? extends Activity> screen) {
		click(up, R.id.shareLayout);
		Activity range = open(waitForStarted(up, screen));
		// Waits for all calls to end before checking that the failure hid the progress bar.
		waitUntil("lists answered", AppTestSupport::requestsDone);
		assertEquals(View.GONE, range.findViewById(R.id.progressBar).getVisibility());
	}

	/** The one call on its way. */
	private static Request<?> onlyRequest() {
		// Reads Volley's private set of requests in flight through reflection.
		Set<?> requests = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(RequestManager.class, "mRequestQueue"), "mCurrentRequests");
		// Locks the set, as the queue does when it adds and finishes requests, so the read is
		// consistent.
		synchronized (requests) {
			// Exactly one call must be in flight.
			assertEquals(1, requests.size());
			return (Request<?>) requests.iterator().next();
		}
	}

	/** Descriptors the process holds open on the file. */
	private static long openHandles(File f) throws Exception {
		// Resolves the real path, since /proc/self/fd entries link to real paths; this works only
		// on Linux.
		Path file = f.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(file);
				} catch (Exception gone) {
					return false;
				}
			}).count();
		}
	}

	/** Taps a button of the compose bar once it shows (a teacher's shows when the classes are in). */
	private static void compose(MainActivity main, int id) {
		// Waits for the button to show before clicking, since a teacher's bar appears only once
		// the classes are loaded.
		waitUntil("compose bar", () -> main.findViewById(id).isShown());
		click(main, id);
	}

	/** Another user logs in on the same phone. */
	private static Intent logInAgain(String user, String password) {
		// Resets the static session fields and the stored preferences, so logIn starts as on a
		// device with nobody logged in.
		ConstantVar.USERINFO = null;
		ConstantVar.SESSIONID = "";
		ConstantVar.TOKEN = "";
		ConstantVar.CURRENTROLE = 0;
		AppData.preferences(AppData.getContext()).edit().clear().commit();
		return logIn(user, password);
	}

	private UpVideoActivity pickVideo(MainActivity main) {
		compose(main, R.id.compose_video);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		UpVideoActivity up = open(waitForStarted(main, UpVideoActivity.class));
		Intent toPick = waitForStarted(up, VideoPickActivity.class);
		VideoPickActivity pick = open(toPick);
		((ListView) pick.findViewById(R.id.videoList)).performItemClick(null, 0, 0);
		back(up, toPick, pick);
		// A picked video is enough to enable send.
		assertTrue(sendItem(up).isEnabled());
		return up;
	}

	private UpChatActivity chatTo(MainActivity main, int which) {
		shadowOf(main).clickMenuItem(R.id.action_chat);
		// The dialog item chooses whom the chat goes to; the callers use 0 and 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return open(waitForStarted(main, UpChatActivity.class));
	}

	/** Opens the range screen from the posting screen, checks the named rows and completes. */
	private void chooseRange(BaseUpActivity up, Class<? extends Activity> screen, String... names) {
		click(up, R.id.shareLayout);
		Intent to = waitForStarted(up, screen);
		Activity range = open(to);
		ExpandableListView list = (ExpandableListView) range.findViewById(R.id.list);
		// Rows can only be checked once the list adapter exists.
		waitUntil("range list", () -> list.getExpandableListAdapter() != null);
		for (String name : names) check(range, name);
		shadowOf(range).clickMenuItem(R.id.action_complete);
		back(up, to, range);
	}

	/** Taps the row of the named entry, as the user does. */
	private static void check(Activity range, String name) {
		ExpandableListView list = (ExpandableListView) range.findViewById(R.id.list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (name.equals(((ShareBody) a.getChild(g, c)).getRealName())) {
					// Builds the child view fresh and clicks it, which runs the row's own click
					// handling.
					a.getChildView(g, c, false, null, list).performClick();
					return;
				}
		// Fails with the missing name when no row matches.
		throw new AssertionError("no row " + name);
	}

	/** Delivers the finished screen's result to the screen that started it. */
	private static void back(Activity to, Intent request, Activity finished) {
		// Passes a result on only from a screen that has already finished itself.
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// The condition is always true, so this is a single pass of waitUntil, used the same way
		// after touches and scrolls.
		waitUntil("result", () -> true);
	}

	/** Runs the upload service the posting screen started, as Android would. */
	private static void runUpload() {
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The started service must be UpLoadService.
		assertEquals(UpLoadService.class.getName(), start.getComponent().getClassName());
		// Creates the service and runs onStartCommand with flags 0 and start id 1, on the test
		// thread.
		Robolectric.buildService(UpLoadService.class, start).create().startCommand(0, 1);
	}

	/** Receivers of the posting screen as "id:type". */
	private static List<String> receivers(BaseUpActivity up) {
		List<String> l = new ArrayList<String>();
		// Turns the private receivers field into JSON with Gson to read each ID and Type.
		for (JsonElement e : new Gson().toJsonTree(ReflectionHelpers.getField(up, "receivers")).getAsJsonArray())
			l.add(e.getAsJsonObject().get("ID").getAsInt() + ":" + e.getAsJsonObject().get("Type").getAsInt());
		return l;
	}

	private JsonObject lastRecord() {
		int n = server.state().list("Records").size();
		// The last entry added is the newest record.
		return server.state().list("Records").get(n - 1).getAsJsonObject();
	}

	/** Waits until the main screen's timeline lists the record. */
	private static TimeLine onTimeline(MainActivity main, int id) {
		TimeLine[] found = new TimeLine[1];
		waitUntil("record " + id + " on the timeline", () -> {
			// the timeline's list comes before the drawer's
			ListAdapter a = ((ListView) main.findViewById(R.id.listView)).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				if (a.getItem(i) instanceof TimeLine && ((TimeLine) a.getItem(i)).getId() == id) found[0] = (TimeLine) a.getItem(i);
			return found[0] != null;
		});
		return found[0];
	}

	private static android.view.MenuItem sendItem(Activity a) {
		return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send);
	}

	private static String lastNotification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Text of the newest notification.
		return all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float y) {
		// Down time 0, x 5, y as given.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, y, 0));
		waitUntil("touch", () -> true);
	}

	/** A camera photo of noise, in the media store. */
	private static File photo(String name, long seed) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(seed);
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 240; y++) img.setRGB(x, y, r.nextInt(0xffffff));
		ImageIO.write(img, "jpg", f);
		// Bucket columns group the photo into the Camera album.
		return store(f, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "bucket_id", "camera", "bucket_display_name", "Camera");
	}

	/** A recorded clip in the media store. */
	private static File video(String name, int size) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		f.getParentFile().mkdirs();
		byte[] bytes = new byte[size];
		// Seeded with the size, so two clips of one size hold the same bytes.
		new Random(size).nextBytes(bytes);
		Files.write(f.toPath(), bytes);
		// Duration 12000 and the byte size are stored with the file name.
		return store(f, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_display_name", name, "duration", 12000L, "_size", (long) size);
	}

	private static File store(File f, Uri table, Object... columns) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
		// Columns come in name/value pairs; every value is stored as a String, so 12000L becomes
		// "12000".
		for (int i = 0; i < columns.length; i += 2) v.put((String) columns[i], String.valueOf(columns[i + 1]));
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
		return f;
	}
}
