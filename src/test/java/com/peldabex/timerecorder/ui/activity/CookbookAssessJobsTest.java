/*
 * Robolectric tests of the cookbook screen and of assessments, built on the inherited helpers for
 * login, opening, clicking and waiting, and on the server state. The static helpers here click
 * list rows once they are laid out, read the meal layout's texts, drive the star editor through
 * the assessment screen's start-for-result flow and read whether the send menu item is enabled.
 * The cookbook tests check today's meals, the next day, a date past the seed and the daily
 * nutrition totals. The assessment tests check what is posted to the server, where it then
 * appears, and how a failed send and a failed item load behave.
 */
package com.peldabex.timerecorder.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.widget.GridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldabex.timerecorder.po.ResponseShareBody.ShareBody;
import com.peldabex.timerecorder.po.ResponseTimeLine.TimeLine;
import com.peldabex.timerecorder.AppTestSupport;
import com.peldabex.timerecorder.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 25 and 27: the cookbook of a day with its nutrition, and assessments read and written. */
public class CookbookAssessJobsTest extends AppTestSupport {


	/**
	 * getChildAt only returns laid-out views, so the method first waits until the list has more
	 * children than position. It then clicks with the adapter's id for that position, so the item
	 * listener gets the same arguments as for a user tap.
	 */
	static void clickRow(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		waitUntil("rows", () -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds the label from year, month and day with their unit characters. Calendar.MONTH counts
	 * from 0, hence the +1: month index 2 gives 3月.
	 */
	static String label(Calendar c) {
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}

	/**
	 * Reads the texts under dinnerLayout in view order through the inherited texts helper. The
	 * asserted lists show that empty texts are kept, so blank fields count as entries.
	 */
	static List<String> meals(Activity a) {
		return texts(a.findViewById(R.id.dinnerLayout));
	}

	@Test
	public void parentReadsAChildsCookbookDayByDay() {
		Activity main = open(logIn("13800000002", "parent123"));
		drawerItem(main, 3);
		waitUntil("children", () -> main.findViewById(R.id.childrenList) != null);
		clickRow(main, R.id.childrenList, 1);
		Intent intent = waitForStarted(main, CookbookActivity.class);
		assertEquals(2002, intent.getIntExtra("childid", 0));
		CookbookActivity cb = open(intent);
		// today is the seed's SeedDay (its Thursday)
		waitUntil("today's meals", () -> meals(cb).contains("小米粥"));
		// The full list pins the layout order: each meal header, then for each food its name, an
		// empty field and its energy. The seven energies add up to 46+144+116+86+15+52+54 = 513
		// kcal, the total the nutrition test expects.
		assertEquals(java.util.Arrays.asList("早餐", "小米粥", "", "46千卡", "鸡蛋", "", "144千卡", "午餐", "米饭", "", "116千卡",
			"番茄炒蛋", "", "86千卡", "青菜", "", "15千卡", "加餐", "苹果", "", "52千卡", "牛奶", "", "54千卡"), meals(cb));
		assertTrue(shown(cb, R.id.dailyNutritionLow));

		// the next day has other meals
		click(cb, R.id.nextDay);
		waitUntil("next day's meals", () -> meals(cb).contains("清蒸鱼"));
		assertTrue(meals(cb).contains("香蕉"));
		// Only the start of the date text is compared with the label, so any text that follows the
		// date does not matter.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_YEAR, 1);
		assertTrue(((TextView) cb.findViewById(R.id.datePick)).getText().toString().startsWith(label(next)));
	}

	@Test
	public void aDayWithoutCookbookShowsNoDataAndNoNutrition() {
		logIn("13800000002", "parent123");
		// The intent from the login is not used; the cookbook is opened directly with the childid
		// extra.
		CookbookActivity cb = open(new Intent(RuntimeEnvironment.getApplication(), CookbookActivity.class).putExtra("childid", 2001));
		waitUntil("today's meals", () -> meals(cb).contains("小米粥"));
		// four days on is past the seeded week: picked with the date dialog
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_YEAR, 4);
		click(cb, R.id.datePick);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate only moves the picker, and the dialog title must already show the new date;
		// the positive button then applies it.
		dialog.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		assertEquals(label(later), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A day with no data must show noData, leave no meal texts at all and hide both nutrition
		// entries.
		waitUntil("no data", () -> shown(cb, R.id.noData));
		assertTrue(meals(cb).isEmpty());
		assertFalse(shown(cb, R.id.dailyNutrition));
		assertFalse(shown(cb, R.id.dailyNutritionLow));
		assertTrue(((TextView) cb.findViewById(R.id.datePick)).getText().toString().startsWith(label(later)));
	}

	@Test
	public void nutritionOfTheDayIsTheSumOfItsFoodsAgainstTheDailyNeed() {
		Activity main = open(logIn("13800000001", "teach123"));
		drawerItem(main, 5);
		// For the teacher, the cookbook opens inside the main screen from the drawer, so the meal
		// layout may not exist yet; that is why it is checked for null before it is read.
		waitUntil("today's meals", () -> main.findViewById(R.id.dinnerLayout) != null && meals(main).contains("小米粥"));
		// 513 kcal, 296 mg calcium and 3.9 mg zinc are under the daily need
		assertTrue(shown(main, R.id.dailyNutritionLow));
		assertFalse(shown(main, R.id.dailyNutrition));
		String day = ((TextView) main.findViewById(R.id.datePick)).getText().toString();
		click(main, R.id.dailyNutritionLow);
		DailyNutritionActivity dn = open(waitForStarted(main, DailyNutritionActivity.class));
		// The nutrition screen must repeat the cookbook's date text exactly.
		assertEquals(day, ((TextView) dn.findViewById(R.id.date)).getText().toString());
		ListView list = (ListView) dn.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		// Row 0 of the adapter is skipped. Each later row is inflated straight from the adapter
		// instead of being read from laid-out children, so rows that are off screen are read too.
		for (int i = 1; i < list.getAdapter().getCount(); i++) rows.addAll(texts(list.getAdapter().getView(i, null, list)));
		// Each nutrient is a name followed by its day's sum with two decimals; 513.00 matches the
		// energies listed on the cookbook screen.
		assertEquals(java.util.Arrays.asList("热量(千卡)", "513.00", "蛋白质(克)", "27.60", "脂肪(克)", "18.70", "维生素A(微克)", "661.00",
			"维生素B1(毫克)", "0.30", "维生素B2(毫克)", "0.72", "维生素C(毫克)", "45.00", "钙(毫克)", "296.00", "铁(毫克)", "7.70",
			"锌(毫克)", "3.90"), rows);
	}

	/** Gives the star rows of the shown category the levels, in row order (0 leaves a row out). */
	static void rate(Activity add, int... levels) {
		ListView list = (ListView) add.findViewById(R.id.listView);
		// The method waits only for as many rows as there are levels, so later rows are left
		// untouched, and setRating is called only for positive levels.
		waitUntil("star rows", () -> list.getChildCount() >= levels.length);
		for (int i = 0; i < levels.length; i++)
			if (levels[i] > 0) ((RatingBar) list.getChildAt(i).findViewById(R.id.rating)).setRating(levels[i]);
	}

	/** Opens the star editor from the assessment screen, runs the edit and hands its result back. */
	static void editStars(UpAssessActivity up, java.util.function.Consumer<AddAssessActivity> edit) {
		click(up, R.id.addAssess);
		// The editor is started for a result, so the test builds it from that intent and, after
		// completion, passes its result code and intent back with receiveResult, as a finishing
		// activity would.
		Intent forResult = shadowOf(up).getNextStartedActivityForResult().intent;
		AddAssessActivity add = open(forResult);
		edit.accept(add);
		shadowOf(add).clickMenuItem(R.id.menu_complete);
		assertTrue(add.isFinishing());
		shadowOf(up).receiveResult(forResult, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitUntil("result shown", () -> true);
	}

	/** From the main screen's compose button, the assessment screen of the parent's child in the row. */
	static UpAssessActivity assessChild(Activity main, int row) {
		click(main, R.id.compose_assess);
		UpAssessChildrenListActivity pick = open(waitForStarted(main, UpAssessChildrenListActivity.class));
		clickRow(pick, R.id.childrenList, row);
		return open(waitForStarted(pick, UpAssessActivity.class));
	}

	static boolean sendEnabled(Activity up) {
		// The tests expect this menu item to stay disabled until at least one star is set.
		return ((Toolbar) up.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send).isEnabled();
	}

	@Test
	public void parentWritesAnAssessmentThatShowsInTheChildsListAndOnTheTimeline() {
		Activity main = open(logIn("13800000002", "parent123"));
		UpAssessActivity up = assessChild(main, 1);
		editStars(up, add -> {
			rate(add, 4, 0, 2); // 生活习惯: 自己吃饭, 按时午睡, 整理玩具
			GridView tabs = (GridView) add.findViewById(R.id.assessTabGridView);
			// A null view is enough here: the tab switch depends only on position 1.
			tabs.performItemClick(null, 1, 1);
			waitUntil("学习能力 rows", () -> texts(add.findViewById(R.id.listView)).contains("大胆表达"));
			rate(add, 0, 5);
		});
		assertEquals(java.util.Arrays.asList("生活习惯", "学习能力"), texts(up.findViewById(R.id.assessList)));
		assertTrue(sendEnabled(up));
		((Spinner) up.findViewById(R.id.remarkIco)).setSelection(1);
		type(up, R.id.remark, "红红会自己吃饭了");
		shadowOf(up).clickMenuItem(R.id.action_send);
		waitForToast("上传成功");
		assertTrue(up.isFinishing());

		JsonArray all = server.state().list("Assessments");
		// The newest assessment is the last entry of the server's Assessments list.
		JsonObject made = all.get(all.size() - 1).getAsJsonObject();
		assertEquals(2002, made.get("ChildrenID").getAsInt());
		assertEquals(2, made.get("RemarkLevel").getAsInt());
		// Stars are posted in rating order and unrated rows are left out: the first tab's rows 0
		// and 2 become items 11 and 13, and the second tab's row 1 becomes item 22.
		assertEquals("[{\"AssessItemID\":11,\"StarLevel\":4},{\"AssessItemID\":13,\"StarLevel\":2},{\"AssessItemID\":22,\"StarLevel\":5}]",
			made.get("Stars").toString());

		// back in the child's list: 红红 has two assessments now
		drawerItem(main, 4);
		waitUntil("children", () -> main.findViewById(R.id.childrenList) != null);
		clickRow(main, R.id.childrenList, 1);
		// The row's count text must read 2, which includes the assessment just sent.
		assertTrue(texts(((ListView) main.findViewById(R.id.childrenList)).getChildAt(1)).contains("评价2次"));
		AssessmentActivity read = open(waitForStarted(main, AssessmentActivity.class));
		waitUntil("stars", () -> texts(read.findViewById(R.id.assessList)).contains("大胆表达"));
		List<String> stars = texts(read.findViewById(R.id.assessList));
		assertTrue(stars.toString(), stars.containsAll(java.util.Arrays.asList("自己吃饭", "整理玩具", "专心听讲", "1人评价  共1次")));
		waitUntil("remarks", () -> texts(read.findViewById(R.id.remarkList)).contains("红红会自己吃饭了"));

		// and on the family timeline
		drawerItem(main, 0);
		// The test polls the timeline list in the content frame for a type 5 entry with three
		// stars whose third star is the second tab's item, which marks the assessment just sent.
		waitUntil("timeline", () -> {
			ListView tl = (ListView) main.findViewById(R.id.content_frame).findViewById(R.id.listView);
			for (int i = 0; tl != null && tl.getAdapter() != null && i < tl.getAdapter().getCount(); i++) {
				Object o = tl.getAdapter().getItem(i);
				if (o instanceof TimeLine && ((TimeLine) o).getType() == 5 && ((TimeLine) o).getStarList().size() == 3
					&& "大胆表达".equals(((TimeLine) o).getStarList().get(2).getTitle())) return true;
			}
			return false;
		});
	}

	@Test
	public void anAssessmentWithoutStarsCannotBeSentAndOneWithStarsGoesToTheChosenChild() {
		Activity main = open(logIn("13800000001", "teach123"));
		// The count is taken first, so the test can show that the starless edit posts nothing and
		// that the rated one adds exactly one entry.
		int before = server.state().list("Assessments").size();
		click(main, R.id.compose_assess);
		UpAssessActivity up = open(waitForStarted(main, UpAssessActivity.class));
		assertFalse(sendEnabled(up));
		editStars(up, add -> rate(add, 0, 0, 0));
		// Returning from the editor with every row unrated keeps the add prompt shown, keeps the
		// list hidden and leaves send disabled.
		assertTrue(shown(up, R.id.addAssessLayout));
		assertFalse(shown(up, R.id.assessListLayout));
		assertFalse(sendEnabled(up));
		assertEquals(before, server.state().list("Assessments").size());

		// the share range chosen (as ShareRangeActivity returns it), then one star
		ShareBody kid = new ShareBody();
		kid.setID(2001);
		kid.setRealName("明明");
		kid.setClassID(101);
		kid.setIsChosen(true);
		SparseArray<ShareBody> range = new SparseArray<ShareBody>();
		range.put(2001, kid);
		android.os.Bundle res = new android.os.Bundle();
		res.putSparseParcelableArray("res", range);
		Intent chosen = new Intent().putExtras(res);
		click(up, R.id.shareLayout);
		// The pending start-for-result is answered directly, so the range screen is never created.
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, 1, chosen);
		editStars(up, add -> rate(add, 0, 3));
		assertTrue(sendEnabled(up));
		shadowOf(up).clickMenuItem(R.id.action_send);
		waitForToast("上传成功");
		JsonArray all = server.state().list("Assessments");
		assertEquals(before + 1, all.size());
		JsonObject made = all.get(before).getAsJsonObject();
		assertEquals(2001, made.get("ChildrenID").getAsInt());
		// No remark is typed, so the posted Remark must be the first entry of
		// ConstantVar.ASSESSSTRING.
		assertEquals(com.peldabex.timerecorder.util.ConstantVar.ASSESSSTRING[0], made.get("Remark").getAsString());
	}

	@Test
	public void aFailedSendKeepsTheAssessmentAndAFailedItemLoadClosesTheEditor() {
		Activity main = open(logIn("13800000002", "parent123"));
		UpAssessActivity up = assessChild(main, 0);
		editStars(up, add -> rate(add, 3));
		type(up, R.id.remark, "明明会自己穿鞋了");
		// With the server stopped, the send request fails.
		server.stop();
		shadowOf(up).clickMenuItem(R.id.action_send);
		waitForToast("上传失败");
		// the assessment stays on screen to be sent again
		assertFalse(up.isFinishing());
		assertTrue(sendEnabled(up));
		assertEquals(java.util.Arrays.asList("生活习惯"), texts(up.findViewById(R.id.assessList)));

		// the items can't be fetched: the editor closes instead of staying empty
		UpAssessActivity again = assessChild(main, 0);
		click(again, R.id.addAssess);
		AddAssessActivity add = open(shadowOf(again).getNextStartedActivityForResult().intent);
		waitUntil("editor closed", add::isFinishing);
	}
}
