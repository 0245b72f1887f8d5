/*
 * Drives the app's screens under Robolectric, logged in as a teacher or a parent, and checks what
 * they show by reading each list row back as a list of texts. Rows are built straight from each
 * list's adapter and laid out by hand, so nested class lists inside grade rows can be searched and
 * tapped. filledList and waitUntil poll until asynchronous answers arrive. The attendance helpers
 * must follow attendance(), which opens drawer item 4: pickDay, classes, smallClassesRow and
 * ownPunches all read views it fills. The last test changes the shared server state before asking
 * again.
 */
package com.peldabex.timerecorder.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldabex.timerecorder.AppTestSupport;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.AttendanceDeviceActivity;
import com.peldabex.timerecorder.ui.activity.AttendanceManagerForClassActivity;
import com.peldabex.timerecorder.ui.activity.ChildInfoActivity;
import com.peldabex.timerecorder.ui.activity.ClassInfoActivity;
import com.peldabex.timerecorder.ui.activity.CoursePlanActivity;
import com.peldabex.timerecorder.ui.activity.DepartmentMemberActivity;
import com.peldabex.timerecorder.ui.activity.MainActivity;
import com.peldabex.timerecorder.ui.activity.PersonalInfoActivity;
import com.peldabex.timerecorder.ui.activity.SchoolInfoActivity;
import com.peldabex.timerecorder.ui.activity.TimeLineActivity;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.Util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 21-24 and 26: classes, school information, departments, attendance and course plans. */
public class SchoolJobsTest extends AppTestSupport {


	/** Row views of a list as its adapter gives them. */
	static List<View> rows(ListView list) {
		List<View> l = new ArrayList<View>();
		// The count is read from the adapter on each pass, and each row is a fresh view built with
		// a null convertView, so it is detached from the ListView and untouched by its recycling.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// laid out like a list row, so nested lists make their rows too
			row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// Layout uses the size measured just above; classRow reads a nested list's
			// getChildCount, which stays zero unless the row went through layout.
			row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
			l.add(row);
		}
		return l;
	}

	static ListView filledList(View root, int id) {
		// The condition needs at least one row, so a list that stays empty never counts as filled;
		// it re-finds the view each time because it may not exist yet when polling starts.
		waitUntil("list " + id, () -> root.findViewById(id) != null && ((ListView) root.findViewById(id)).getAdapter() != null
				&& ((ListView) root.findViewById(id)).getAdapter().getCount() > 0);
		return (ListView) root.findViewById(id);
	}

	/** Texts of each row of a list, as the screen lays them out. */
	static List<List<String>> rowTexts(ListView list) {
		List<List<String>> l = new ArrayList<List<String>>();
		for (View row : rows(list)) l.add(texts(row));
		return l;
	}

	static MainActivity teacher() {
		// Waiting for the grade list means every test that calls this starts from a loaded home
		// screen.
		MainActivity main = open(logIn("13800000001", "teach123"));
		filledList(main.findViewById(R.id.content_frame), R.id.gradeList);
		return main;
	}

	/** The class row named so in a list of grade rows (each holding a nested class list under classListId). */
	static View classRow(ListView grades, int classListId, String name) {
		for (View g : rows(grades)) {
			// The nested class list is found inside each grade row by classListId, as rows() built
			// it.
			ListView classes = (ListView) g.findViewById(classListId);
			for (int i = 0; i < classes.getChildCount(); i++)
				if (texts(classes.getChildAt(i)).get(0).startsWith(name)) return classes.getChildAt(i);
		}
		// Failing with the name sought makes a missing class show up in the test report.
		throw new AssertionError("no class " + name);
	}

	static void tapRow(ListView list, String first) {
		List<List<String>> t = rowTexts(list);
		for (int i = 0; i < t.size(); i++)
			if (t.get(i).get(0).equals(first)) {
				// Position and the adapter's item id are passed as a real tap would pass them, so
				// listeners that key on either see consistent values; the view passed is a fresh
				// adapter view.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				return;
			}
		throw new AssertionError("no row " + first + " in " + t);
	}

	static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		// The offset is in days and may be negative; Calendar.add rolls over months and years, so
		// -10 on the 5th gives a date in the month before.
		c.add(Calendar.DATE, offset);
		// The pattern chooses the form a screen or intent uses: the tests here pass "yyyy-MM-dd",
		// "yyyy/M/d" and "yyyy年M月d日".
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	@Test
	public void teacherHomeListsGradesAndClassesAndOpensAClassItsTeacherAndAChild() {
		MainActivity main = teacher();
		View home = main.findViewById(R.id.content_frame);
		// The school kind text arrives separately from the grade list, so it is waited for before
		// reading the whole screen.
		waitUntil("kind", () -> texts(home).contains("市级示范幼儿园"));
		// A grade row flattens to the grade name and then, for each class, its name, student count
		// and teachers joined by a comma; a class with no teacher gives an empty string.
		assertEquals(Arrays.asList(Arrays.asList("小班", "小一班", "(3学生)", "王老师,赵老师", "小二班", "(1学生)", "赵老师"),
				Arrays.asList("中班", "中一班", "(1学生)", "陈老师"), Arrays.asList("大班", "大一班", "(0学生)", "")),
				rowTexts((ListView) home.findViewById(R.id.gradeList)));
		// One entry per class shown above: 2 + 1 + 1 = 4.
		assertEquals(4, ConstantVar.CLASSLIST.size());

		// From the home screen a class row opens ClassInfoActivity; from drawer item 2 the same
		// row starts the timeline instead.
		classRow((ListView) home.findViewById(R.id.gradeList), R.id.gradeClassInfo, "小一班").performClick();
		ClassInfoActivity cls = open(waitForStarted(main, ClassInfoActivity.class));
		assertEquals("小一班", cls.getSupportActionBar().getTitle());
		ListView teachers = filledList(cls.getWindow().getDecorView(), R.id.teacherList);
		ListView students = filledList(cls.getWindow().getDecorView(), R.id.studentList);
		assertEquals(Arrays.asList(Arrays.asList("王老师", "老师"), Arrays.asList("赵老师", "保育员")), rowTexts(teachers));
		assertEquals(Arrays.asList(Arrays.asList("李小明"), Arrays.asList("李小红"), Arrays.asList("吴小美")), rowTexts(students));

		tapRow(teachers, "赵老师");
		PersonalInfoActivity person = open(waitForStarted(cls, PersonalInfoActivity.class));
		assertEquals("赵老师", ((TextView) person.findViewById(R.id.name)).getText().toString());
		// The message button is shown for another staff member's details.
		assertEquals(View.VISIBLE, person.findViewById(R.id.send_message).getVisibility());

		tapRow(students, "李小明");
		ChildInfoActivity child = open(waitForStarted(cls, ChildInfoActivity.class));
		// The child's details load after the screen opens, so the class name is waited for before
		// the other fields are checked.
		waitUntil("child info", () -> "小一班".equals(((TextView) child.findViewById(R.id.class_name)).getText().toString()));
		assertEquals("李小明(明明)", ((TextView) child.findViewById(R.id.name)).getText().toString());
		assertEquals("男", ((TextView) child.findViewById(R.id.sex)).getText().toString());
		assertEquals("李爸爸", ((TextView) child.findViewById(R.id.fathername)).getText().toString());
		assertEquals("13800000002", ((TextView) child.findViewById(R.id.mothermobile)).getText().toString());
	}

	@Test
	public void classListOpensTheTappedClassTimelineAndCoursePlanShowsItsWeekByDay() {
		MainActivity main = teacher();
		drawerItem(main, 2);
		ListView grades = filledList(main.findViewById(R.id.content_frame), R.id.gradeList);
		// This view of the grade list hides gradeLayout, unlike the home screen.
		assertEquals(View.GONE, main.findViewById(R.id.gradeLayout).getVisibility());
		classRow(grades, R.id.gradeClassInfo, "小二班").performClick();
		Intent timeline = waitForStarted(main, TimeLineActivity.class);
		// The timeline gets the tapped class and the term as int extras; 0 would mean the extra is
		// missing.
		assertEquals(102, timeline.getIntExtra("classid", 0));
		assertEquals(3, timeline.getIntExtra("termid", 0));

		drawerItem(main, 12);
		assertEquals("课程计划", main.getSupportActionBar().getTitle());
		ListView planGrades = filledList(main.findViewById(R.id.content_frame), R.id.gradeList);
		classRow(planGrades, R.id.gradeClassInfo, "小一班").performClick();
		CoursePlanActivity plan = open(waitForStarted(main, CoursePlanActivity.class));
		List<List<String>> rows = rowTexts(filledList(plan.getWindow().getDecorView(), R.id.list));
		// Finds today's header row, a two-text row of the week name from Util and today's date;
		// the plan entries of the day follow it, so today + 1 is its first entry and today + 3 its
		// third.
		int today = rows.indexOf(Arrays.asList(Util.getWeekFromDayMonthYear(Calendar.getInstance().get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE)), day(0, "yyyy-MM-dd")));
		// The message carries every row, so a missing header shows what the screen held.
		assertTrue(rows.toString(), today >= 0);
		assertEquals(Arrays.asList("09:00 - 09:30", "语言：春天的故事"), rows.get(today + 1));
		assertEquals(Arrays.asList("14:00 - 14:40", "美术备课"), rows.get(today + 3));
	}

	@Test
	public void schoolInformationForATeacherWithItsLeader() {
		MainActivity main = teacher();
		drawerItem(main, 7);
		View info = main.findViewById(R.id.content_frame);
		// The leader's name is the field waited for before the other school fields are read.
		waitUntil("leader", () -> "张园长".equals(((TextView) info.findViewById(R.id.leader)).getText().toString()));
		assertEquals("阳光幼儿园", ((TextView) info.findViewById(R.id.schoolName)).getText().toString());
		assertEquals("010-12345678", ((TextView) info.findViewById(R.id.tel)).getText().toString());
		assertEquals("北京市北京市海淀区阳光路1号", ((TextView) info.findViewById(R.id.add)).getText().toString());
		// Tapping the leader's row starts the person screen with the leader's id as the "userid"
		// extra.
		info.findViewById(R.id.leaderLayout).performClick();
		Intent leader = waitForStarted(main, PersonalInfoActivity.class);
		assertEquals(1003, leader.getIntExtra("userid", 0));
	}

	@Test
	public void aParentOfTwoChildrenPicksAChildForItsSchoolInformation() {
		MainActivity parent = open(logIn("13800000002", "parent123"));
		drawerItem(parent, 5);
		// A parent with two children first gets a list of them; the tapped child decides whose
		// school is shown.
		ListView kids = filledList(parent.findViewById(R.id.content_frame), R.id.childrenList);
		tapRow(kids, "李小红");
		SchoolInfoActivity school = open(waitForStarted(parent, SchoolInfoActivity.class));
		waitUntil("leader", () -> "张园长".equals(((TextView) school.findViewById(R.id.leader)).getText().toString()));
		assertEquals("市级示范幼儿园", ((TextView) school.findViewById(R.id.schoolKind)).getText().toString());
	}

	@Test
	public void departmentsShowTheManagementAndTheMembersOfATappedDepartment() {
		MainActivity main = teacher();
		drawerItem(main, 8);
		View depts = main.findViewById(R.id.content_frame);
		ListView managers = filledList(depts, R.id.managerList);
		// The management list has its own rows, each a name and a role, apart from the
		// departments.
		assertEquals(Arrays.asList(Arrays.asList("张园长", "园长")), rowTexts(managers));
		ListView others = filledList(depts, R.id.departmentList);
		// Each department row shows its name and its member count.
		assertEquals(Arrays.asList(Arrays.asList("教学部", "2人"), Arrays.asList("后勤部", "1人")), rowTexts(others));
		tapRow(others, "教学部");
		DepartmentMemberActivity members = open(waitForStarted(main, DepartmentMemberActivity.class));
		assertEquals("教学部", members.getSupportActionBar().getTitle());
		View root = members.getWindow().getDecorView();
		// Inside a department, leaders and other members are in two separate lists, each row a
		// name and a phone number.
		assertEquals(Arrays.asList(Arrays.asList("王老师", "13800000001")), rowTexts(filledList(root, R.id.leadingList)));
		assertEquals(Arrays.asList(Arrays.asList("赵老师", "13800000004")), rowTexts(filledList(root, R.id.employeeList)));
	}

	static ListView attendance(MainActivity main) {
		drawerItem(main, 4);
		ListView list = filledList(main.findViewById(R.id.content_frame), R.id.attendanceList);
		// today is asked twice (the screen and the spinner's first selection): both answers are in
		waitUntil("today's answers", AppTestSupport::requestsDone);
		return list;
	}

	/** Picks a day in the spinner's date dialog, as a user does. */
	static void pickDay(MainActivity main, int offset) {
		Spinner spinner = (Spinner) main.findViewById(R.id.spinner);
		// Position 2 opens the date dialog; once a date is confirmed the spinner moves to position
		// 3, whose view shows the picked date.
		spinner.setSelection(2);
		// the update dialog of the main screen may open at any time: keep the date dialog once seen
		DatePickerDialog[] shown = new DatePickerDialog[1];
		// The assignment inside the condition keeps the dialog the moment it is the latest one and
		// showing; the null check only makes the whole expression true once it is captured.
		waitUntil("date dialog", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing()
				&& (shown[0] = (DatePickerDialog) ShadowDialog.getLatestDialog()) != null);
		DatePickerDialog dialog = shown[0];
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		// Calendar.MONTH is zero based, the same as updateDate expects, so no adjustment is
		// needed.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("picked", () -> spinner.getSelectedItemPosition() == 3);
	}

	/** Waits until the attendance list shows these grade rows. */
	static void classes(MainActivity main, List<List<String>> expected) {
		ListView list = (ListView) main.findViewById(R.id.attendanceList);
		// Gives the list up to 20 seconds to match; after that the assertion below fails, showing
		// the expected and the actual rows.
		long end = System.currentTimeMillis() + 20000;
		// frames run too, so that a spinner's new selection reaches its listener
		while (!expected.equals(rowTexts(list)) && System.currentTimeMillis() < end) {
			// Advances the main looper's clock 20 ms, running posted frames and callbacks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			waitUntil("answer", () -> true);
		}
		assertEquals(expected, rowTexts(list));
	}

	static View smallClassesRow(MainActivity main) {
		ListView grades = (ListView) main.findViewById(R.id.attendanceList);
		// Row 0 of the attendance list is the first grade, built fresh from the adapter with its
		// nested class list inside.
		return grades.getAdapter().getView(0, null, grades);
	}

	static String ownPunches(MainActivity main) {
		// The description view shows the user's own punches for the chosen day: times joined by
		// commas, or a single "not punched" text.
		return ((TextView) main.findViewById(R.id.description)).getText().toString();
	}

	@Test
	public void attendanceOfTodayByGradeAndClassThenAClassAndTheCardMachines() {
		MainActivity main = teacher();
		attendance(main);
		// Each class shows its student count and then the names of absent children.
		classes(main, Arrays.asList(Arrays.asList("小班", "小一班(3人)", "缺席：吴小美", "小二班(1人)", "缺席：无"),
				Arrays.asList("中班", "中一班(1人)", "缺席：周小刚"), Arrays.asList("大班", "大一班(0人)", "缺席：无")));
		waitUntil("own punches", () -> ownPunches(main).equals("07:40"));

		((ListView) smallClassesRow(main).findViewById(R.id.classList)).performItemClick(null, 0, 101);
		Intent intent = waitForStarted(main, AttendanceManagerForClassActivity.class);
		// The class screen gets the day as "cardTime" in yyyy/M/d, with no zero padding.
		assertEquals(day(0, "yyyy/M/d"), intent.getStringExtra("cardTime"));
		AttendanceManagerForClassActivity cls = open(intent);
		assertEquals("小一班", cls.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList(Arrays.asList("李小明", "08:05"), Arrays.asList("李小红", "08:06"), Arrays.asList("吴小美", "未打卡")),
				rowTexts(filledList(cls.getWindow().getDecorView(), R.id.listView)));

		// The device screen is opened from the main screen's options menu, not from a list.
		shadowOf(main).clickMenuItem(R.id.deviceManage);
		AttendanceDeviceActivity devices = open(waitForStarted(main, AttendanceDeviceActivity.class));
		assertEquals(Arrays.asList(Arrays.asList("大门考勤机", "设备运行正常"), Arrays.asList("后门考勤机", "设备异常，请联系我们的工作人员")),
				rowTexts(filledList(devices.getWindow().getDecorView(), R.id.deviceList)));
	}

	@Test
	public void aPickedDateIsShownAndUsedForTheClassesOwnPunchesAndAClass() {
		MainActivity main = teacher();
		attendance(main);
		// Ten days back has a different set of records from today, so every row changes and the
		// pick is seen to be used.
		pickDay(main, -10);
		classes(main, Arrays.asList(Arrays.asList("小班", "小一班(3人)", "缺席：李小明、李小红、吴小美", "小二班(1人)", "缺席：张小华"),
				Arrays.asList("中班", "中一班(1人)", "缺席：周小刚"), Arrays.asList("大班", "大一班(0人)", "缺席：无")));
		// a second pick is shown and fetched at once too
		pickDay(main, -2);
		// The spinner's selected view shows the picked date as its second text.
		assertEquals(day(-2, "yyyy年M月d日"), texts(((Spinner) main.findViewById(R.id.spinner)).getSelectedView()).get(1));
		waitUntil("own punches of that day", () -> ownPunches(main).equals("07:40,17:45"));
		classes(main, Arrays.asList(Arrays.asList("小班", "小一班(3人)", "缺席：吴小美", "小二班(1人)", "缺席：无"),
				Arrays.asList("中班", "中一班(1人)", "缺席：周小刚"), Arrays.asList("大班", "大一班(0人)", "缺席：无")));
		((ListView) smallClassesRow(main).findViewById(R.id.classList)).performItemClick(null, 0, 101);
		Intent intent = waitForStarted(main, AttendanceManagerForClassActivity.class);
		// The class screen gets the picked day, not today, as "cardTime".
		assertEquals(day(-2, "yyyy/M/d"), intent.getStringExtra("cardTime"));
		AttendanceManagerForClassActivity cls = open(intent);
		assertEquals(Arrays.asList("李小明", "08:05,17:10"), rowTexts(filledList(cls.getWindow().getDecorView(), R.id.listView)).get(0));
	}

	@Test
	public void aDateWithNoRecordsShowsEveryoneAbsentAndNoPunches() {
		MainActivity main = teacher();
		attendance(main);
		// Today's punches are waited for first, so the change to the no-punch text below can only
		// come from the pick.
		waitUntil("own punches", () -> ownPunches(main).equals("07:40"));
		pickDay(main, -10);
		waitUntil("no punches", () -> ownPunches(main).equals("未打卡"));
		// All requests must be answered before the tap, or the class screen could start with the
		// day that was there before.
		waitUntil("that day's classes", AppTestSupport::requestsDone);
		((ListView) smallClassesRow(main).findViewById(R.id.classList)).performItemClick(null, 0, 101);
		AttendanceManagerForClassActivity cls = open(waitForStarted(main, AttendanceManagerForClassActivity.class));
		assertEquals(Arrays.asList(Arrays.asList("李小明", "未打卡"), Arrays.asList("李小红", "未打卡"), Arrays.asList("吴小美", "未打卡")),
				rowTexts(filledList(cls.getWindow().getDecorView(), R.id.listView)));
	}

	@Test
	public void countsPerClassFollowTheRecordsOfTheChosenDay() {
		MainActivity main = teacher();
		attendance(main);
		waitUntil("today", () -> ownPunches(main).equals("07:40"));
		// 吴小美 comes in today, 周小刚 moves to 小二班
		JsonObject punch = new JsonObject();
		punch.addProperty("HistoryID", 99);
		punch.addProperty("UserID", 2005);
		punch.addProperty("MachineID", 1);
		punch.addProperty("CardTime", "/Date(" + java.time.Clock.systemUTC().millis() + ")/");
		// Added to the server's live state, so every later request sees the new punch.
		server.state().list("Punches").add(punch);
		for (JsonElement s : server.state().list("Students"))
			if (s.getAsJsonObject().get("StudentID").getAsInt() == 2004) s.getAsJsonObject().addProperty("ClassID", 102);
		Spinner spinner = (Spinner) main.findViewById(R.id.spinner);
		// Choosing position 1 makes the screen fetch again; the expected rows show the moved
		// student already counted in the new class, since membership comes from the server's state
		// when asked.
		spinner.setSelection(1);
		classes(main, Arrays.asList(Arrays.asList("小班", "小一班(3人)", "缺席：吴小美", "小二班(2人)", "缺席：周小刚"),
				Arrays.asList("中班", "中一班(0人)", "缺席：无"), Arrays.asList("大班", "大一班(0人)", "缺席：无")));
		// each pick asks twice: yesterday's second answer is in before today is picked
		waitUntil("yesterday's answers", AppTestSupport::requestsDone);
		// Back to position 0, today: the new punch is now counted, so the first class has nobody
		// absent.
		spinner.setSelection(0);
		classes(main, Arrays.asList(Arrays.asList("小班", "小一班(3人)", "缺席：无", "小二班(2人)", "缺席：周小刚"),
				Arrays.asList("中班", "中一班(0人)", "缺席：无"), Arrays.asList("大班", "大一班(0人)", "缺席：无")));
	}
}
