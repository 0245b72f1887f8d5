/*
 * Robolectric tests of the timeline screens against the AppTestSupport backend: the parent home,
 * the school timeline and a class timeline, with paging, pull to refresh, failures, the comment
 * screen and media playback. addRecord puts records straight into the server's Records list under
 * the state lock, before a list loads or before a pull. rows, item and row leave out header and
 * footer views, so every index used in the tests is a data position. Tests stop the server, or
 * replace it through restarted with the old sessions copied, to check how lists recover.
 */
package com.peldabex.timerecorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldabex.timerecorder.AppTestSupport;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.backend.BackendServer;
import com.peldabex.timerecorder.po.ResponseGradeClassTeacher;
import com.peldabex.timerecorder.po.ResponseTimeLine.TimeLine;
import com.peldabex.timerecorder.ui.fragment.TimeLineFragment;
import com.peldabex.timerecorder.ui.fragment.TimeLineNewFragment;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.widget.HackyViewPager;

import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 9-11: the timelines, a record with its comments, photos, video and audio. */
public class TimeLineJobsTest extends AppTestSupport {

	/**
	 * A day in milliseconds.
	 */
	private static final long DAY = 86400000L;

	@Test
	public void parentHomeShowsChildrensRecordsAndAPullReloadsWithANewPost() {
		MainActivity main = open(logIn("13800000002", "parent123"));
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(home instanceof TimeLineNewFragment);
		ListView list = list(home);
		// The seeded data gives the parent seven records.
		waitUntil("parent records", () -> rows(list) == 7);
		assertEquals(9002, item(list, 0).getId());
		assertEquals("周末带明明去了公园，他认识了很多花。", text(row(list, 6), R.id.content));
		// the assessment row draws its stars
		assertEquals(2, ((ListView) row(list, 4).findViewById(R.id.assessList)).getAdapter().getCount());
		// the attendance row shows the punch time
		assertEquals("08:05", text(row(list, 5), R.id.content));

		// A journal (type 4) to class 101 dated now, so after the pull it is first.
		addRecord(9901, 4, now(), "", 101);
		pull(list);
		waitUntil("reloaded", () -> rows(list) == 8);
		assertEquals(9901, item(list, 0).getId());

		// a pull while the server is out of reach ends with the failed calendar
		server.stop();
		pull(list);
		waitUntil("calendar failed", AppTestSupport::requestsDone);
		// After the failed pull no view still shows the pull prompt text.
		assertFalse(texts(main.findViewById(android.R.id.content)).contains("下拉刷新"));
	}

	@Test
	public void parentCalendarWindowsOverElevenDaysBringEachRecordOnceThenStop() {
		// Six records from 10 to 15 days back, past the first calendar window.
		for (int k = 0; k < 6; k++) addRecord(9910 + k, 4, now() - (10 + k) * DAY, "", 101);
		MainActivity main = open(logIn("13800000002", "parent123"));
		ListView list = list(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		waitUntil("first window", () -> rows(list) == 7);
		scrollToEnd(list);
		// Scrolling to the end loads the next window: 7 rows, then 12, then 13.
		waitUntil("second window", () -> rows(list) == 12);
		scrollToEnd(list);
		waitUntil("last window", () -> rows(list) == 13);
		scrollToEnd(list);
		// Two further scrolls bring nothing new.
		scrollToEnd(list);
		assertEquals(13, rows(list));
		Set<Integer> ids = new HashSet<Integer>();
		for (int k = 0; k < rows(list); k++) ids.add(item(list, k).getId());
		// Thirteen distinct ids show that no record came twice.
		assertEquals(13, ids.size());
	}

	@Test
	public void teacherOpensTheSchoolTimelineFromTheLeftDrawer() {
		MainActivity main = open(logIn("13800000001", "teach123"));
		// Drawer item 3 opens the school timeline.
		drawerItem(main, 3);
		Fragment school = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(school instanceof TimeLineFragment);
		// own records, class 101's and the department's
		waitUntil("records the teacher sees", () -> rows(list(school)) == 6);
		assertEquals(9002, item(list(school), 0).getId());
	}

	@Test
	public void classTimelineFromTheClassListPagesByFiveAndStopsAfterAnEmptyPage() {
		MainActivity main = open(logIn("13800000004", "teach456"));
		// the school has several classes: the drawer's class timeline opens the class list
		waitUntil("classes", () -> ConstantVar.CLASSLIST.size() > 1);
		drawerItem(main, 2);
		ListView grades = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
				.findViewById(R.id.gradeList);
		waitUntil("grades", () -> grades.getAdapter() != null);
		ListView classes = (ListView) grades.getAdapter().getView(0, null, grades).findViewById(R.id.gradeClassInfo);
		int k = 0;
		while (((ResponseGradeClassTeacher.Class) classes.getAdapter().getItem(k)).getClassID() != 101) k++;
		classes.getAdapter().getView(k, null, classes).performClick();
		// The click starts TimeLineActivity, which is read from the application's started
		// activities.
		Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TimeLineActivity.class.getName(), started.getComponent().getClassName());
		TimeLineActivity timeline = open(started);
		ListView list = (ListView) timeline.findViewById(R.id.listView);
		// Pages of five: 5 rows, then 7, then an empty page that shows the end toast.
		waitUntil("first page", () -> rows(list) == 5);
		scrollToEnd(list);
		waitUntil("second page", () -> rows(list) == 7);
		scrollToEnd(list);
		waitForToast("数据加载完毕");
		int toasts = ShadowToast.shownToastCount();
		scrollToEnd(list);
		scrollToEnd(list);
		// Scrolls after the end add no toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(7, rows(list));

		// a refresh asks again for all it has loaded, and a new post comes first
		addRecord(9902, 4, now(), "", 101);
		pull(list);
		// The refresh reloads what was shown plus the new record, 8 rows in all.
		waitUntil("reloaded", () -> rows(list) == 8);
		assertEquals(9902, item(list, 0).getId());
	}

	@Test
	public void emptyClassShowsNoRowsAndAnExpiredSessionShowsTheServerMessage() {
		logIn("13800000004", "teach456");
		TimeLineActivity empty = open(classTimeline(103));
		waitForToast("数据加载完毕");
		// The empty class ends with the toast and no rows.
		assertEquals(0, rows((ListView) empty.findViewById(R.id.listView)));

		TimeLineActivity timeline = open(classTimeline(101));
		ListView list = (ListView) timeline.findViewById(R.id.listView);
		waitUntil("first page", () -> rows(list) == 5);
		// With the session cleared, the pull gets the server's expiry message and keeps the 5 rows
		// it had.
		server.state().sessions.clear();
		pull(list);
		waitForToast("登录已过期，请重新登录");
		assertEquals(5, rows(list));
	}

	@Test
	public void aPullAfterAFailedFirstPageBringsTheFirstPage() {
		MainActivity main = open(logIn("13800000001", "teach123"));
		waitUntil("home", AppTestSupport::requestsDone);
		// Stopped after the home calls, so the school and class first pages fail.
		server.stop();
		drawerItem(main, 3);
		ListView school = list(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		TimeLineActivity timeline = open(classTimeline(101));
		ListView list = (ListView) timeline.findViewById(R.id.listView);
		waitUntil("first pages failed", AppTestSupport::requestsDone);
		// The new server keeps the old sessions, so the app's session is still valid.
		server = restarted(server);
		// Both lists are empty, so the pull has to start on the footer.
		pullEmpty(school);
		pullEmpty(list);
		waitUntil("refreshed", AppTestSupport::requestsDone);
		assertEquals(6, rows(school));
		assertEquals(5, rows(list));
	}

	@Test
	public void aJournalOpensWithItsTextFromTheServerAndAnEmptyCommentList() {
		MainActivity main = open(logIn("13800000002", "parent123"));
		ListView list = list(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		waitUntil("parent records", () -> rows(list) == 7);
		// Adapter positions count the header views, which row() skips.
		list.performItemClick(row(list, 1), 2, 0);
		// Android parcels the extras on the way to the next screen
		CommentTimeLineActivity comment = open(parcelled(waitForStarted(main, CommentTimeLineActivity.class)));
		waitUntil("journal text", () -> text(comment.getWindow().getDecorView(), R.id.content)
				.startsWith("今天小一班的小朋友们学习了儿歌"));
		assertEquals("王老师", text(comment.getWindow().getDecorView(), R.id.auth));
		ListView comments = (ListView) comment.findViewById(R.id.list);
		// While there are no comments the adapter holds a single entry.
		assertEquals(1, comments.getAdapter().getCount());
		type(comment, R.id.action_reply, "谢谢老师");
		assertTrue(comment.findViewById(R.id.action_send).isClickable());
	}

	@Test
	public void photosOpenInTheViewerAndAVideoInThePlayer() {
		logIn("13800000004", "teach456");
		TimeLineActivity timeline = open(classTimeline(101));
		ListView list = (ListView) timeline.findViewById(R.id.listView);
		waitUntil("first page", () -> rows(list) == 5);

		// a single photo: the viewer shows the one picture it was given
		row(list, 0).findViewById(R.id.singleImage).performClick();
		AlbumPhotoActivity single = open(waitForStarted(timeline, AlbumPhotoActivity.class));
		// A single photo gives a pager of one page.
		assertEquals(1, pager(single).getAdapter().getCount());

		// the second of three photos: the album comes from the server, opened at that picture
		ViewGroup gallery = (ViewGroup) row(list, 2).findViewById(R.id.id_gallery);
		assertEquals(3, gallery.getChildCount());
		gallery.getChildAt(1).performClick();
		AlbumPhotoActivity album = open(waitForStarted(timeline, AlbumPhotoActivity.class));
		waitUntil("album", () -> pager(album) != null && pager(album).getAdapter() != null);
		assertEquals(3, pager(album).getAdapter().getCount());
		// The album opens on the picture clicked, index 1.
		assertEquals(1, pager(album).getCurrentItem());

		row(list, 3).findViewById(R.id.videoButton).performClick();
		// Kept as a controller so the test can pause and resume the player.
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
				waitForStarted(timeline, VideoPlayerActivity.class)).setup();
		VideoView video = (VideoView) player.get().findViewById(R.id.videoView);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/mp4/700005.mp4"));
		// Stands in for the player telling the view it is ready.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// a dialog over the player pauses it without a stop: it plays on after
		player.pause().resume();
		assertTrue(video.isPlaying());
		// the reopened video is ready again
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
		// the user skips ahead: the stall check sees the position move and shows no buffering
		video.seekTo(3000);
		// Half a second on the main looper gives the stall check time to run after the seek.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, player.get().findViewById(R.id.videoProgress).getVisibility());
	}

	@Test
	public void aSecondAudioPlayStopsTheFirst() {
		// An audio record (type 3) to class 102, one second old, so it comes first.
		addRecord(9920, 3, now() - 1000, "700020", 102);
		for (String id : new String[] {"700006", "700020"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://audio.app.example/audio/" + id + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(5000, 0));
		logIn("13800000004", "teach456");
		TimeLineActivity timeline = open(classTimeline(102));
		ListView list = (ListView) timeline.findViewById(R.id.listView);
		waitUntil("class 102 records", () -> rows(list) == 4);
		assertEquals(9920, item(list, 0).getId());
		row(list, 0).findViewById(R.id.playButton).performClick();
		// Players are kept by record id; the second play stops the first and becomes the current
		// one.
		assertTrue(ConstantVar.AUDIO.get(9920).isPlaying());
		row(list, 2).findViewById(R.id.playButton).performClick();
		assertFalse(ConstantVar.AUDIO.get(9920).isPlaying());
		assertTrue(ConstantVar.AUDIO.get(9005).isPlaying());
		assertEquals(9005, ConstantVar.CURRENTPLAYINGAUDIOID);
	}

	@Test
	public void aPlayingAudioShowsInTheRowOfItsRecordAsRowsAreReused() {
		// Five audio records one second apart, newest first.
		for (int k = 1; k <= 5; k++) addRecord(9920 + k, 3, now() - k * 1000, "700020", 102);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://audio.app.example/audio/700020.mp3"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		logIn("13800000004", "teach456");
		ListView list = (ListView) open(classTimeline(102)).findViewById(R.id.listView);
		waitUntil("class 102 records", () -> rows(list) == 5);
		audioFollowsItsEntry(list);
	}

	// ---- helpers ----

	/** The server back after an outage, with the logins it had. */
	static BackendServer restarted(BackendServer down) {
		// A new server with the sessions of the stopped one copied in, so earlier logins still
		// work.
		BackendServer up = BackendServer.start();
		up.state().sessions.putAll(down.state().sessions);
		return up;
	}

	/** A pull on a list that shows no row: the drag starts on the footer and the list takes it over as it moves. */
	static void pullEmpty(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 5 on the footer, moves to 40 and 60, then past the list height by 80, and up
		// there.
		int[] ys = {5, 40, 60, 80 + list.getHeight(), 80 + list.getHeight()};
		for (int k = 0; k < ys.length; k++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, k == 0 ? MotionEvent.ACTION_DOWN
					: k == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, ys[k], 0));
	}

	/** Plays the first row's audio, scrolls down and back as a finger does: only the row showing it shows it playing. */
	static void audioFollowsItsEntry(ListView list) {
		// Adapter position 1 and child 1 name the same row while the list starts at the top.
		long playing = list.getItemIdAtPosition(1);
		list.getChildAt(1).findViewById(R.id.playButton).performClick();
		for (int dy : new int[] {60, -60}) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Twenty scrolls of 60 pixels down, then the same back up, so rows are reused for
			// other records.
			for (int k = 0; k < 20; k++) list.scrollListBy(dy);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (int k = 0; k < list.getChildCount(); k++) {
				View button = list.getChildAt(k).findViewById(R.id.playButton);
				if (button == null) continue;
				// A child's record comes from the first visible position plus its index.
				boolean mine = list.getItemIdAtPosition(list.getFirstVisiblePosition() + k) == playing;
				assertEquals(mine ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
						shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId());
				// Rows that are not playing must show no progress.
				if (!mine) assertEquals(0, ((ProgressBar) list.getChildAt(k).findViewById(R.id.progressBar)).getProgress());
			}
		}
	}

	private static long now() {
		return Instant.now().toEpochMilli();
	}

	/** A record as another screen would have posted it, to a class. */
	private void addRecord(int id, int type, long ms, String url, int classId) {
		JsonObject to = new JsonObject();
		to.addProperty("Name", "班级" + classId);
		to.addProperty("ID", classId);
		// Type 4 marks the receiver as a class.
		to.addProperty("Type", 4);
		JsonArray receivers = new JsonArray();
		receivers.add(to);
		JsonObject rec = new JsonObject();
		rec.addProperty("Id", id);
		rec.addProperty("Type", type);
		rec.addProperty("AuthID", 1001);
		// Dates go in the "/Date(ms)/" form.
		rec.addProperty("Date", "/Date(" + ms + ")/");
		rec.addProperty("Site", "");
		rec.addProperty("Content", "记录" + id);
		rec.add("Pic", new JsonArray());
		rec.addProperty("Url", url);
		rec.add("Receivers", receivers);
		// Locked on the server state, as the server's own work is, so the record is not added
		// while the server is using the list.
		synchronized (server.state()) {
			server.state().list("Records").add(rec);
		}
	}

	private static Intent classTimeline(int classId) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TimeLineActivity.class);
		intent.putExtra("classid", classId);
		// Term 3 goes with every class timeline here.
		intent.putExtra("termid", 3);
		return intent;
	}

	private static Intent parcelled(Intent in) {
		Parcel p = Parcel.obtain();
		// Writing the intent out and reading it back means its extras must survive parcelling, as
		// when Android starts a screen.
		in.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent out = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return out;
	}

	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.listView);
	}

	private static int rows(ListView list) {
		// Rows of data only, without header and footer views.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static TimeLine item(ListView list, int k) {
		// Offsets by the header views so that index 0 is the first record.
		return (TimeLine) list.getAdapter().getItem(k + list.getHeaderViewsCount());
	}

	private static View row(ListView list, int k) {
		return list.getAdapter().getView(k + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static HackyViewPager pager(AlbumPhotoActivity a) {
		// The pager is the first child of the content view.
		return (HackyViewPager) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Scrolls to the last row once the footer has settled, as a user's fling would. */
	static void scrollToEnd(ListView list) {
		// Four seconds of main-looper time let the footer settle before the jump.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Selects the last adapter position, footer included, which reaches the end of the list.
		list.setSelection(list.getCount() - 1);
		relayout(list);
		waitUntil("idle", () -> true);
	}
}
