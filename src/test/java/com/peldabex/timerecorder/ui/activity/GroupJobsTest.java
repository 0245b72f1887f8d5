/*
 * Drives the class board and interest-group screens end to end under Robolectric. Each test logs
 * in a seeded user and opens screens by tapping lists and menus, or by building the intent the
 * group list would send. It then waits for the asynchronous work and checks both what the views
 * show and what `server.state()` recorded. The helpers at the bottom find rows by their text by
 * asking each list's adapter for fresh row views, so rows that are not laid out count as well. The
 * static `opened` holds the intent of the topic `openTopic` last opened, which a later
 * `receiveResult` hands back. Reflection reaches the topic screen's `menu` field and a list's
 * scroll listener.
 */
package com.peldabex.timerecorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.AppTestSupport;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseGroups;
import com.peldabex.timerecorder.service.UpLoadService;
import com.peldabex.timerecorder.ui.activity.base.BaseGroupUpActivity;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.photos.MyBitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 19-20: a class's board, interest groups and their topics, a topic with its comments. */
public class GroupJobsTest extends AppTestSupport {

	/**
	 * The teacher sees more than one class, so drawer row 10 leads through the class list. The
	 * post written here must be stored in ClassBoard with ClassID 101, the class picked by name.
	 */
	@Test
	public void teacherReadsTheClassBoardPostsANoteAndOpensAPostWithItsReplies() {
		MainActivity main = open(logIn("13800000001", "teach123"));
		// Until the classes have loaded, drawer row 10 would take the single-class path that the
		// last test in this class exercises.
		waitUntil("classes", () -> ConstantVar.CLASSLIST.size() > 1);
		// several classes: the class list first, then the class's board
		drawerItem(main, 10);
		// The class names sit in lists nested inside the grade rows, which is why `clickRow`
		// searches recursively instead of clicking a position.
		ListView grades = contentList(main, R.id.gradeList, 1);
		clickRow(grades, "小一班");
		// `waitForStarted` only yields the intent; `open` builds the activity from it so its views
		// can be read.
		GroupActivity board = open(waitForStarted(main, GroupActivity.class));
		ListView list = (ListView) board.findViewById(R.id.listView);
		waitUntil("posts", () -> rows(list).contains("明天请带一件外套"));

		shadowOf(board).clickMenuItem(R.id.action_group_new);
		// The intent is kept because `receiveResult` below must name the request it answers.
		Intent up = waitForStarted(board, UpGroupActivity.class);
		UpGroupActivity write = open(up);
		type(write, R.id.text, "周五开家长会");
		shadowOf(write).clickMenuItem(R.id.action_send);
		waitForToast("上传成功");
		// Robolectric does not route results between activities built separately, so the
		// composer's result code is handed back to the board by hand. The board then lists the new
		// post.
		shadowOf(board).receiveResult(up, shadowOf(write).getResultCode(), null);
		waitUntil("new post listed", () -> rows(list).contains("周五开家长会"));
		// `find` matches on MsgContent, so the stored row can be checked for the class it was
		// filed under.
		assertEquals(101, find("ClassBoard", "MsgContent", "周五开家长会").get("ClassID").getAsInt());

		// the parent's post with the teacher's reply opens as a topic with its comments
		list.performItemClick(null, 2, 2);
		CommentGroupActivity topic = open(waitForStarted(board, CommentGroupActivity.class));
		// Joining every text in the decor view checks the post and its replies wherever the layout
		// puts them.
		String shown = joinedTexts(topic.getWindow().getDecorView());
		// The joined text is passed as the assertion message, so a failure shows what was on
		// screen.
		assertTrue(shown, shown.contains("王老师，明明今天有点咳嗽，请多留意") && shown.contains("好的，会注意让他多喝水"));
		// a comment there is a reply to the post
		write(topic, "已经好多了");
		click(topic, R.id.action_send);
		waitUntil("reply shown", () -> rows(comments(topic)).contains("已经好多了"));
		// ParentID 5001 shows that the comment was stored as a reply to the post just opened, not
		// as a new board post.
		assertEquals(5001, find("ClassBoard", "MsgContent", "已经好多了").get("ParentID").getAsInt());
	}

	/**
	 * The parent picks the group in the range screen. The stored topic must carry UserGroupID 601,
	 * the id the other tests pass for this group through `groupTopics(0, 601, ...)`.
	 */
	@Test
	public void parentPublishesATextTopicToAChosenInterestGroup() {
		MainActivity main = open(logIn("13800000002", "parent123"));
		// For a parent, drawer row 7 is GroupsListFragment, as `MainJobsTest` checks.
		drawerItem(main, 7);
		GroupTopicListActivity topics = openGroup(main, "亲子阅读");
		ListView list = (ListView) topics.findViewById(R.id.listView);
		waitUntil("topics", () -> rows(list).contains("推荐一本绘本"));

		// compose_journals is the text-only composer. The photo and video composers are reached
		// through their own buttons in the next test.
		click(topics, R.id.compose_journals);
		GroupUpJournalActivity up = open(waitForStarted(topics, GroupUpJournalActivity.class));
		chooseGroup(up, "亲子阅读");
		type(up, R.id.text, "周末一起去图书馆");
		shadowOf(up).clickMenuItem(R.id.action_send);
		waitForToast("上传成功");
		JsonObject saved = find("Topics", "Content", "周末一起去图书馆");
		assertEquals(601, saved.get("UserGroupID").getAsInt());
		// a pull on the list shows it
		topics.onRefreshStarted(list);
		waitUntil("new topic listed", () -> rows(list).contains("周末一起去图书馆"));
	}

	/**
	 * Both topics go through `UpLoadService`, so each send is followed by `runUpload`. New topics
	 * are appended, so their indices are `before` and `before + 1`.
	 */
	@Test
	public void teacherPublishesPhotoAndVideoTopicsFromTheTopicList() throws Exception {
		// For a teacher, drawer row 11 is GroupsListFragment.
		MainActivity main = open(logIn("13800000001", "teach123"));
		drawerItem(main, 11);
		GroupTopicListActivity topics = openGroup(main, "亲子阅读");
		// The count is taken before publishing because new topics are appended to the end of the
		// stored list.
		int before = server.state().list("Topics").size();

		click(topics, R.id.compose_photo);
		// Item 1 of the source dialog (zero-based) is the one that opens `PhotoAlbumActivity`,
		// which is awaited next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		GroupUpPhotoActivity photo = open(waitForStarted(topics, GroupUpPhotoActivity.class));
		Intent album = waitForStarted(photo, PhotoAlbumActivity.class);
		// The album's choice travels through the static `MyBitmap.newPathMap`, not through the
		// result intent, which is empty here.
		MyBitmap.newPathMap.put("a", picture("group-a.jpg").getPath());
		shadowOf(photo).receiveResult(album, Activity.RESULT_OK, new Intent());
		chooseGroup(photo, "亲子阅读");
		shadowOf(photo).clickMenuItem(R.id.action_send);
		// Sending only records the service start; `runUpload` pops that intent and runs the
		// service.
		runUpload();
		waitUntil("photo topic", () -> server.state().list("Topics").size() == before + 1);

		click(topics, R.id.compose_video);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		GroupUpVideoActivity video = open(waitForStarted(topics, GroupUpVideoActivity.class));
		Intent pick = waitForStarted(video, VideoPickActivity.class);
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/group.3gp");
		clip.getParentFile().mkdirs();
		// 5000 zero bytes stand as the clip. Only its path is handed back in the "path" extra.
		Files.write(clip.toPath(), new byte[5000]);
		shadowOf(video).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", clip.getPath()));
		chooseGroup(video, "亲子阅读");
		shadowOf(video).clickMenuItem(R.id.action_send);
		runUpload();
		waitUntil("video topic", () -> server.state().list("Topics").size() == before + 2);

		// Type 1 on the photo topic and 2 on the video topic, in publishing order.
		assertEquals(1, server.state().list("Topics").get(before).getAsJsonObject().get("Type").getAsInt());
		assertEquals(2, server.state().list("Topics").get(before + 1).getAsJsonObject().get("Type").getAsInt());
	}

	/**
	 * The teacher is not the author of topic 3001, so delete and open/close stay hidden, but
	 * commenting, liking and reporting are allowed.
	 */
	@Test
	public void teacherCommentsLikesAndReportsInAParentsTopic() throws Exception {
		MainActivity main = open(logIn("13800000001", "teach123"));
		drawerItem(main, 11);
		GroupTopicListActivity topics = openGroup(main, "亲子阅读");
		CommentGroupActivity topic = openTopic(topics, "推荐一本绘本");
		assertFalse(menu(topic).findItem(R.id.delete_topic).isVisible());
		assertFalse(menu(topic).findItem(R.id.on_off_comment).isVisible());

		write(topic, "我们班也借到了");
		click(topic, R.id.action_send);
		waitUntil("comment shown", () -> rows(comments(topic)).contains("我们班也借到了"));
		// Three stored comments are the two seeded ones, as `anEmptyCommentIsRefused` counts, plus
		// the one just sent.
		assertEquals(3, topicInState(3001).getAsJsonArray("Comments").size());

		// like, then report 张小华爸爸's comment (the third row: newest first)
		commentMenu(topic, "谢谢推荐").clickOnItem(0);
		// 1001 is the teacher's UserID, as the login test asserts.
		waitUntil("liked", () -> comment(3001, "谢谢推荐").getAsJsonArray("Likes").contains(new JsonPrimitive(1001)));
		commentMenu(topic, "谢谢推荐").clickOnItem(1);
		// The reply to a report is checked in the comment list, not in a toast.
		waitUntil("reported", () -> rows(comments(topic)).contains("感谢你的举报"));

		// reporting the topic closes it and drops it from the list
		shadowOf(topic).clickMenuItem(R.id.report_topic);
		waitUntil("closed", topic::isFinishing);
		// `opened` is the intent `openTopic` kept. Handing back the topic's result code and intent
		// lets the list drop the reported topic.
		shadowOf(topics).receiveResult(opened, shadowOf(topic).getResultCode(), shadowOf(topic).getResultIntent());
		assertFalse(rows((ListView) topics.findViewById(R.id.listView)).contains("推荐一本绘本"));
	}

	// ---- the rules they rest on ----

	@Test
	public void aClosedTopicHidesTheCommentBarAndOnlyItsAuthorOpensIt() throws Exception {
		// No main screen is needed: `groupTopics` builds the list's intent directly. Type 1 with
		// id 1 is the school-wide group.
		logIn("13800000001", "teach123");
		CommentGroupActivity topic = openTopic(groupTopics(1, 1, "阳光幼儿园"), "升旗仪式");
		// For someone other than its author, a closed topic hides the comment bar and offers no
		// toggle.
		assertEquals(View.GONE, topic.findViewById(R.id.commentLayout).getVisibility());
		assertFalse(menu(topic).findItem(R.id.on_off_comment).isVisible());

		// The 13800000003 account is the author of topic 3003.
		switchUser("13800000003", "both123");
		topic = openTopic(groupTopics(1, 1, "阳光幼儿园"), "升旗仪式");
		assertEquals("打开评论", menu(topic).findItem(R.id.on_off_comment).getTitle().toString());
		shadowOf(topic).clickMenuItem(R.id.on_off_comment);
		// A local copy is needed because `topic` is reassigned above, so the lambdas cannot
		// capture it.
		CommentGroupActivity t = topic;
		waitUntil("opened", () -> t.findViewById(R.id.commentLayout).getVisibility() == View.VISIBLE);
		// State 0 once opened and 1 once closed: the stored State follows the toggle.
		assertEquals(0, topicInState(3003).get("State").getAsInt());
		shadowOf(topic).clickMenuItem(R.id.on_off_comment);
		waitUntil("closed", () -> t.findViewById(R.id.commentLayout).getVisibility() == View.GONE);
		assertEquals(1, topicInState(3003).get("State").getAsInt());
	}

	@Test
	public void onlyTheTopicsAuthorOrTheCommentsAuthorMayDelete() throws Exception {
		logIn("13800000001", "teach123");
		CommentGroupActivity topic = openTopic(groupTopics(0, 601, "亲子阅读"), "推荐一本绘本");
		// On another user's comment a non-author gets two options (like and report, by the indices
		// the previous test uses). On their own comment there is a third, delete, at index 2.
		assertEquals(2, commentMenu(topic, "谢谢推荐").getItems().length);
		ShadowAlertDialog own = commentMenu(topic, "很好的书");
		assertEquals(3, own.getItems().length);
		own.clickOnItem(2);
		waitUntil("deleted", () -> !rows(comments(topic)).contains("很好的书"));
		// `comment` returns null once no stored comment of topic 3001 contains the text.
		assertEquals(null, comment(3001, "很好的书"));

		// the topic's author deletes the topic from its menu
		switchUser("13800000002", "parent123");
		CommentGroupActivity mine = openTopic(groupTopics(0, 601, "亲子阅读"), "推荐一本绘本");
		// The topic's author gets the delete option even on a comment written by someone else.
		assertEquals(3, commentMenu(mine, "谢谢推荐").getItems().length);
		assertTrue(menu(mine).findItem(R.id.delete_topic).isVisible());
		shadowOf(mine).clickMenuItem(R.id.delete_topic);
		waitUntil("topic deleted", mine::isFinishing);
		// Deleting removes the whole topic entry from the stored Topics, not just its comments.
		assertEquals(null, topicInState(3001));
	}

	@Test
	public void anEmptyCommentIsRefused() {
		logIn("13800000002", "parent123");
		CommentGroupActivity topic = openTopic(groupTopics(0, 601, "亲子阅读"), "推荐一本绘本");
		write(topic, "");
		click(topic, R.id.action_send);
		waitForToast("评论内容不能为空");
		// Still the two seeded comments: the empty one was never sent.
		assertEquals(2, topicInState(3001).getAsJsonArray("Comments").size());
		// Typing a character and then clearing it must leave send unclickable. This checks that
		// the button follows the text, not just its first state.
		write(topic, "x");
		write(topic, "");
		assertFalse(topic.findViewById(R.id.action_send).isClickable());
	}

	@Test
	public void loadingMoreTopicsStopsAtTheEnd() throws Exception {
		// Twelve deep copies of topic 3001, ids 9100 to 9111, put enough topics in group 601 for a
		// second page. Copying keeps the new entries from sharing the object `topicInState`
		// returns.
		for (int i = 0; i < 12; i++) {
			JsonObject more = topicInState(3001).deepCopy();
			more.addProperty("TopicID", 9100 + i);
			server.state().list("Topics").add(more);
		}
		logIn("13800000002", "parent123");
		GroupTopicListActivity topics = groupTopics(0, 601, "亲子阅读");
		ListView list = (ListView) topics.findViewById(R.id.listView);
		// Ten topics on the first page; the adapter's count has two more rows, as the sums are
		// written.
		waitUntil("first page", () -> list.getAdapter().getCount() == 10 + 2);
		scrollToEnd(list);
		// The second page brings the total to 14 topics, fewer than two full pages, so the next
		// scroll reaches the end.
		waitUntil("second page", () -> list.getAdapter().getCount() == 14 + 2);
		scrollToEnd(list);
		waitForToast("数据加载完毕");
		// After the end toast, a further scroll and 5 s of looper time must add neither a toast
		// nor a row.
		int toasts = ShadowToast.shownToastCount();
		scrollToEnd(list);
		idle(5000);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(14 + 2, list.getAdapter().getCount());
	}

	@Test
	public void aPullAfterAFailedFirstPageBringsTheTopicsAndTheFooterOpensNone() {
		logIn("13800000002", "parent123");
		// Stopping the server first makes the list's first page request fail.
		server.stop();
		GroupTopicListActivity topics = groupTopics(0, 601, "亲子阅读");
		ListView list = (ListView) topics.findViewById(R.id.listView);
		waitUntil("first page failed", AppTestSupport::requestsDone);
		// `restarted` returns a new server object, which must replace the field so later state
		// lookups reach it.
		server = TimeLineJobsTest.restarted(server);
		TimeLineJobsTest.pullEmpty(list);
		waitUntil("topics", () -> rows(list).contains("推荐一本绘本"));
		// The footer tap is checked after the pull has filled the list, so it is tested on a list
		// that loaded late.
		MessageNoticeJobsTest.tapFooter(topics, list);
	}

	@Test
	public void aPlayingAudioTopicShowsInTheRowOfItsTopicAsRowsAreReused() {
		// Five copies of audio topic 3005, ids 9201 to 9205, moved into group 601. Each has a
		// CreateDate one second older than the last, in the "/Date(ms)/" form the stored topics
		// use.
		for (int k = 1; k <= 5; k++) {
			JsonObject audio = topicInState(3005).deepCopy();
			audio.addProperty("TopicID", 9200 + k);
			audio.addProperty("GroupType", 0);
			audio.addProperty("UserGroupID", 601);
			audio.addProperty("CreateDate", "/Date(" + (System.currentTimeMillis() - k * 1000) + ")/");
			server.state().list("Topics").add(audio);
		}
		// Robolectric's media player needs info registered for a data source before preparing it.
		// Here the URL gets a 5000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://audio.media-host.example/audio/700012.mp3"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		logIn("13800000002", "parent123");
		ListView list = (ListView) groupTopics(0, 601, "亲子阅读").findViewById(R.id.listView);
		// Two rows plus seven, the count the list must reach with the five copies added.
		waitUntil("topics", () -> list.getAdapter().getCount() == 2 + 7);
		TimeLineJobsTest.audioFollowsItsEntry(list);
	}

	@Test
	public void aClosedClassBoardLeavesNoLoadingFooterNorRunningRefresh() {
		// a school of one class, whose board is not open
		JsonArray classes = server.state().list("Classes");
		while (classes.size() > 1) classes.remove(1);
		// One class whose board is marked closed, left after trimming the class list above.
		classes.get(0).getAsJsonObject().addProperty("BoardClosed", true);
		MainActivity main = open(logIn("13800000001", "teach123"));
		// With a single class, drawer row 10 opens that class's board straight away instead of the
		// class list.
		waitUntil("one class", () -> ConstantVar.CLASSLIST.size() == 1);
		drawerItem(main, 10);
		ListView list = contentList(main, R.id.listView, 1);
		// The R.id.layout view turning visible is the closed-board state the test waits for.
		waitUntil("board closed", () -> main.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		// A closed board must not leave the loading footer text in its list.
		assertFalse(texts(list).contains("正在加载…"));
		TimeLineJobsTest.pullEmpty(list);
		waitUntil("refreshed", AppTestSupport::requestsDone);
		// After the pull completes, no pull-to-refresh label may remain anywhere in the content.
		assertFalse(texts(main.findViewById(android.R.id.content)).contains("下拉刷新"));
	}

	// ---- helpers ----

	/** Logs out the saved user and logs another in. */
	static void switchUser(String user, String password) {
		// Clearing the saved preferences drops the stored userName and passWord, so `logIn` goes
		// through a full login as the new user. `commit` writes synchronously.
		AppData.preferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		logIn(user, password);
	}

	/** Types a comment as the user does: tapping into the field first. */
	static void write(CommentGroupActivity topic, String text) {
		// The field is focused both in the view tree and in the shadow before typing, as a user's
		// tap would leave it.
		View field = topic.findViewById(R.id.action_reply);
		field.requestFocus();
		shadowOf(topic).setCurrentFocus(field); // Robolectric keeps the focus it reports apart
		type(topic, R.id.action_reply, text);
	}

	/** The position of the row showing the text, once the list shows it. */
	static int row(ListView list, String text) {
		// Waiting first guarantees the text is present, so the search loop below stops inside the
		// array.
		waitUntil("row " + text, () -> rows(list).contains(text));
		// `rows` emits one line per adapter position, so the line index is the position
		// `performItemClick` expects, provided no row text holds a line break.
		String[] all = rows(list).split("\n");
		int i = 0;
		while (!all[i].contains(text)) i++;
		return i;
	}

	/** Opens a group of the group list in the main screen. */
	static GroupTopicListActivity openGroup(MainActivity main, String name) {
		// `contentList` waits until the group list has at least one row before it is searched.
		ListView groups = contentList(main, R.id.childrenList, 1);
		groups.performItemClick(null, row(groups, name), 0);
		return open(waitForStarted(main, GroupTopicListActivity.class));
	}

	/** The topic list as the group list opens it. */
	static GroupTopicListActivity groupTopics(int type, int id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTopicListActivity.class);
		// These extras match what the group list sends: type 0 with id 601 for the interest group,
		// type 1 with id 1 for the school group.
		intent.putExtra("grouptype", type).putExtra("groupid", id).putExtra("groupname", name);
		return open(intent);
	}

	/** The intent that opened the last topic. */
	static Intent opened;

	/**
	 * Taps the topic row showing the text and opens the topic screen it starts.
	 */
	static CommentGroupActivity openTopic(GroupTopicListActivity topics, String text) {
		ListView list = (ListView) topics.findViewById(R.id.listView);
		list.performItemClick(null, row(list, text), 0);
		// The started intent is stored in `opened` so a test can later return the topic's result
		// to the list.
		return open(opened = waitForStarted(topics, CommentGroupActivity.class));
	}

	/** The topic screen's options menu, as the toolbar shows it. */
	static Menu menu(CommentGroupActivity topic) throws Exception {
		// The options menu is read from the activity's private `menu` field, so item visibility is
		// checked on the menu the screen itself holds.
		Field f = CommentGroupActivity.class.getDeclaredField("menu");
		f.setAccessible(true);
		return (Menu) f.get(topic);
	}

	static ListView comments(CommentGroupActivity topic) {
		return (ListView) topic.findViewById(R.id.list);
	}

	/** Taps the comment row showing the text and returns its options. */
	static ShadowAlertDialog commentMenu(CommentGroupActivity topic, String text) {
		// The comment's options appear as an alert dialog. Its shadow exposes the items and lets a
		// test click one by index.
		comments(topic).performItemClick(null, row(comments(topic), text), 0);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Chooses a group in the range screen of a publishing screen. */
	static void chooseGroup(BaseGroupUpActivity up, String name) {
		click(up, R.id.shareLayout);
		Intent to = waitForStarted(up, ShareeRangeGroupUpActivity.class);
		ShareeRangeGroupUpActivity range = open(to);
		ExpandableListView list = (ExpandableListView) range.findViewById(R.id.list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Every group and child of the adapter is scanned, and each child whose name matches has a
		// fresh child view built and clicked.
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (name.equals(((ResponseGroups.Group) a.getChild(g, c)).getName()))
					a.getChildView(g, c, false, null, list).performClick();
		shadowOf(range).clickMenuItem(R.id.action_complete);
		// The range screen must finish at once on completion, before its result is handed back.
		assertTrue(range.isFinishing());
		shadowOf(up).receiveResult(to, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
		// The publishing screen shows the chosen group's name in its share field, which confirms
		// the result was applied.
		assertEquals(name, ((TextView) up.findViewById(R.id.share)).getText().toString());
	}

	/** Runs the upload service the publishing screen started, as Android would. */
	static void runUpload() {
		// `getNextStartedService` pops the recorded start, so each call consumes one start
		// request.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpLoadService.class.getName(), start.getComponent().getClassName());
		// The service is built with the recorded intent and started with flags 0 and start id 1.
		Robolectric.buildService(UpLoadService.class, start).create().startCommand(0, 1);
	}

	/**
	 * Writes a 64×48 JPEG of random colours under DCIM. The fixed seed 7 gives the same image
	 * every run.
	 */
	static File picture(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(7);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++) img.setRGB(x, y, r.nextInt(0xffffff));
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** The user's scroll reaching the list's last row. */
	static void scrollToEnd(ListView list) throws Exception {
		idle(3100); // the footer turns idle 3 s after a page
		// The scroll listener the list was given is read from AbsListView's private field and
		// called directly.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		int n = list.getAdapter().getCount();
		((AbsListView.OnScrollListener) f.get(list)).onScroll(list, 0, n, n);
	}

	/**
	 * Linear search by TopicID; null if no topic has the id. The object returned is the stored
	 * one, so edits to it change the server state.
	 */
	JsonObject topicInState(int id) {
		for (JsonElement e : server.state().list("Topics"))
			if (e.getAsJsonObject().get("TopicID").getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	/**
	 * Returns the first comment of the topic whose Content contains the text, or null.
	 */
	JsonObject comment(int topic, String content) {
		for (JsonElement e : topicInState(topic).getAsJsonArray("Comments"))
			if (e.getAsJsonObject().get("Content").getAsString().contains(content)) return e.getAsJsonObject();
		return null;
	}

	/** The list of the main screen's content once it holds rows. */
	static ListView contentList(MainActivity main, int id, int rows) {
		// First waits for the fragment's list to exist inside content_frame, then for its adapter
		// to reach the row count.
		waitUntil("content list", () -> main.findViewById(R.id.content_frame).findViewById(id) != null);
		ListView list = (ListView) main.findViewById(R.id.content_frame).findViewById(id);
		waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		return list;
	}

	static void idle(long millis) {
		// Advances the main looper's clock by the given time, running every task due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Clicks the row showing the text, in a list or in lists nested in its rows (grades and their classes). */
	static boolean clickRow(View v, String text) {
		// A ListView is searched through its adapter's rows, so rows not laid out count. Any other
		// ViewGroup is searched through its children.
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				// The first row that has a click listener and shows the text is clicked. Otherwise
				// the search goes into the row's own nested lists.
				if (row.hasOnClickListeners() && joinedTexts(row).contains(text)) return row.performClick();
				if (clickRow(row, text)) return true;
			}
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickRow(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** The stored entry of a list whose key has the value. */
	JsonObject find(String list, String key, String value) {
		for (JsonElement e : server.state().list(list))
			if (value.equals(String.valueOf(e.getAsJsonObject().get(key)).replace("\"", ""))) return e.getAsJsonObject();
		return null;
	}

	/** The texts of every row the list's adapter gives, laid out or not. */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		// The adapter check sits in the loop condition, so a list without an adapter yields an
		// empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			b.append(joinedTexts(list.getAdapter().getView(i, null, list))).append('\n');
		return b.toString();
	}

	static String joinedTexts(View v) {
		StringBuilder b = new StringBuilder();
		// Texts are collected depth first, each followed by '|'.
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(joinedTexts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
