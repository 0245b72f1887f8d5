/*
 * Robolectric tests of the parent's family list, a child's page, the membership order and its
 * payment, school news and the web page, all checked against the state of the inherited server.
 * drawer logs the parent in and taps a drawer row; familyList, firstChild and row read the family
 * fragment's expandable list, open the first child's page and look up server rows by key.
 * orderUpToPayment goes from the child's page through the account, order submission and payment
 * screens and returns all four, so the tests can end the flow differently depending on
 * PaymentProvider's answer. Results of screens started for a result are passed back by hand with
 * receiveResult.
 */
package com.peldabex.timerecorder.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldabex.timerecorder.AppTestSupport;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseCMS;
import com.peldabex.timerecorder.po.ResponseFamilyMember;
import com.peldabex.timerecorder.service.UpLoadService;
import com.peldabex.timerecorder.ui.fragment.CMSFragment;
import com.peldabex.timerecorder.ui.fragment.MyFamilyFragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.PaymentProvider;

/** Jobs 28-30: family and children, a child's paid service, school news and the web page. */
public class FamilyServiceNewsJobsTest extends AppTestSupport {

	/**
	 * Clears any payment answer a test set, so the next test runs with the null answer the
	 * unpaid-order test relies on.
	 */
	@After
	public void unpaidAgain() {
		PaymentProvider.setAnswer(null);
	}

	/** Logs the parent in and opens the left drawer's row, as a user taps it. */
	private ActivityController<MainActivity> drawer(int row) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, logIn("13800000002", "parent123")).setup();
		// The main looper is idled after setup, so the screen's first posted work has run before
		// the drawer row is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		drawerItem(main.get(), row);
		return main;
	}

	private static Fragment content(Activity main) {
		// This is whatever fragment currently sits in content_frame; drawer row 1 places
		// MyFamilyFragment there and row 2 places CMSFragment.
		return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static ExpandableListView familyList(Activity main) {
		ExpandableListView list = (ExpandableListView) content(main).getView().findViewById(R.id.family_member_list);
		// Waits until an adapter is attached, so callers can read group and child counts.
		waitUntil("family list", () -> list.getExpandableListAdapter() != null);
		return list;
	}

	private static String childName(ExpandableListView list, int i) {
		// Children are read from group 0; the invite test looks for relatives in groups 1 onward.
		return ((ResponseFamilyMember.FamilyMemberInfo.FamilyMember) list.getExpandableListAdapter().getChild(0, i)).getRealName();
	}

	/** From the family list, the first child's page. */
	private ChildInfoActivity firstChild() {
		MainActivity main = drawer(1).get();
		ExpandableListView list = familyList(main);
		// performItemClick takes a flat position, so the packed position for group 0, child 0 is
		// first converted to the list's flat index.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		ChildInfoActivity child = open(waitForStarted(main, ChildInfoActivity.class));
		// The filled class name shows that the page's data has loaded before the caller reads it.
		waitUntil("child info", () -> ((TextView) child.findViewById(R.id.class_name)).length() > 0);
		return child;
	}

	private JsonObject row(String list, String key, int id) {
		// Linear search that returns the first element whose integer key matches, or null; each
		// element is expected to have the key.
		for (com.google.gson.JsonElement e : server.state().list(list))
			if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	private static byte[] get(String url) throws Exception {
		// Reads the whole response body as bytes, and try-with-resources closes the stream even if
		// reading fails.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	@Test
	public void familyAddsAChildAfterRefusingAnEmptyNameAndInvitesAMember() {
		ActivityController<MainActivity> main = drawer(1);
		ExpandableListView list = familyList(main.get());
		assertEquals(MyFamilyFragment.class, content(main.get()).getClass());
		// The seed gives group 0 two children.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("李小明", childName(list, 0));
		int students = server.state().list("Students").size();

		shadowOf(main.get()).clickMenuItem(R.id.action_add_child);
		AddChildActivity add = open(waitForStarted(main.get(), AddChildActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		// Saving with an empty name must only animate the name field and post nothing, as the
		// unchanged Students count shows.
		shadowOf(add).clickMenuItem(R.id.menu_add);
		assertNotNull(add.findViewById(R.id.name).getAnimation());
		assertEquals(students, server.state().list("Students").size());

		type(add, R.id.name, "李小宝");
		click(add, R.id.birth_button);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month index 4 shows as 5 in the button label, with no
		// zero padding.
		picker.updateDate(2021, 4, 6);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2021-5-6", ((TextView) add.findViewById(R.id.birth_button)).getText().toString());
		shadowOf(add).clickMenuItem(R.id.menu_add);
		waitForToast("添加成功");
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The test cycles pause and resume before it polls for a third child, so the family list
		// can show the new one.
		main.pause().resume();
		waitUntil("new child listed", () -> familyList(main.get()).getExpandableListAdapter().getChildrenCount(0) == 3);

		// 妈妈 and 爸爸 are taken: the relation list offers the others
		shadowOf(main.get()).clickMenuItem(R.id.action_add);
		Intent inviteIntent = waitForStarted(main.get(), AddFamilyMemberActivity.class);
		// The relations already taken arrive joined with no separator in the res extra, and the
		// spinner offers only the five others.
		assertEquals("妈妈爸爸", inviteIntent.getStringExtra("res"));
		AddFamilyMemberActivity invite = open(inviteIntent);
		// 爷爷, 奶奶, 外公, 外婆, 其他
		assertEquals(5, ((Spinner) invite.findViewById(R.id.relation)).getCount());
		type(invite, R.id.tel, "13900000009");
		type(invite, R.id.name, "李爷爷");
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(invite).clickMenuItem(R.id.menu_invite);
		waitForToast("邀请发送成功");
		main.pause().resume();
		waitUntil("invited member listed", () -> {
			ExpandableListView l = familyList(main.get());
			// The invited member is searched for in every group after the first.
			for (int g = 1; g < l.getExpandableListAdapter().getGroupCount(); g++)
				for (int c = 0; c < l.getExpandableListAdapter().getChildrenCount(g); c++) {
					ResponseFamilyMember.FamilyMemberInfo.FamilyMember m = (ResponseFamilyMember.FamilyMemberInfo.FamilyMember) l.getExpandableListAdapter().getChild(g, c);
					if ("李爷爷".equals(m.getRealName())) return true;
				}
			return false;
		});
		// The stored family row must hold the invited mobile and its kinship as adjacent JSON
		// fields, in this order.
		assertTrue(row("Families", "FamilyID", 801).toString().contains("\"Mobile\":\"13900000009\",\"Kinship\":\"爷爷\""));
	}

	@Test
	public void aFamilyWithoutChildrenStillListsItsRelatives() {
		// Setting FamilyID to 0 on every seeded child of family 801 leaves that family with no
		// children in server state.
		for (com.google.gson.JsonElement e : server.state().list("Students"))
			if (e.getAsJsonObject().get("FamilyID").getAsInt() == 801) e.getAsJsonObject().addProperty("FamilyID", 0);
		ExpandableListView list = familyList(drawer(1).get());
		java.util.List<String> rows = new java.util.ArrayList<String>();
		// Rows are inflated from the list's flat adapter and only checked to contain the header
		// and relative texts, in any order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.addAll(texts(list.getAdapter().getView(i, null, list)));
		assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("家人", "李妈妈", "亲人", "李奶奶")));
	}

	@Test
	public void childIsRenamedAndGetsACroppedAvatar() throws Exception {
		ChildInfoActivity child = firstChild();
		// The page shows the real name followed by the nickname in parentheses.
		assertEquals("李小明(明明)", ((TextView) child.findViewById(R.id.name)).getText().toString());

		shadowOf(child).clickMenuItem(R.id.modifyName);
		Intent renameIntent = waitForStarted(child, ModifyNameActivity.class);
		ModifyNameActivity rename = open(renameIntent);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, rename.findViewById(R.id.nickName).getVisibility());
		type(rename, R.id.name, "李晓明");
		type(rename, R.id.nickName, "小明");
		shadowOf(rename).clickMenuItem(R.id.action_save);
		waitUntil("renamed", rename::isFinishing);
		assertEquals("李晓明", row("Students", "StudentID", 2001).get("RealName").getAsString());
		// The rename result is passed back to the child page by hand; the page then shows the new
		// name and nickname.
		shadowOf(child).receiveResult(renameIntent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		waitUntil("child page refreshed", () -> ((TextView) child.findViewById(R.id.name)).getText().toString().equals("李晓明(小明)"));

		// a new avatar: picked from the album, cropped, uploaded as fileType 4
		shadowOf(child).clickMenuItem(R.id.modifyavatar);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the avatar chooser leads to the crop screen, which gets the child id as the
		// userid string.
		shadowOf(choose).clickOnItem(1);
		Intent cropIntent = waitForStarted(child, PhotoCropActivity.class);
		assertEquals("2001", cropIntent.getStringExtra("userid"));
		PhotoCropActivity crop = open(cropIntent);
		// The crop screen starts ACTION_PICK for a result; answering it with a file URI supplies
		// the picked photo.
		Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		BufferedImage img = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
		// A fixed seed of 7 makes the 480 x 360 random image the same on every run.
		Random rnd = new Random(7);
		for (int x = 0; x < 480; x++) for (int y = 0; y < 360; y++) img.setRGB(x, y, rnd.nextInt());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		ImageIO.write(img, "png", photo);
		shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(crop).clickMenuItem(R.id.action_complete);
		assertEquals("头像上传中", ShadowToast.getTextOfLatestToast());
		assertTrue(crop.isFinishing());

		// Completing the crop only starts UpLoadService with fileType 4, the child id in recievers
		// and the cropped file's path; the test then runs the service by hand with startCommand.
		Intent upload = shadowOf(crop).getNextStartedService();
		assertEquals(4, upload.getIntExtra("fileType", 0));
		assertEquals("2001", upload.getStringExtra("recievers"));
		// The file is read before the service runs, so that its bytes can be compared with the
		// avatar the server serves afterwards.
		byte[] avatar = Files.readAllBytes(new File(upload.getStringExtra("fileName")).toPath());
		Robolectric.buildService(UpLoadService.class, upload).create().startCommand(0, 1);
		waitUntil("avatar saved", () -> row("Students", "StudentID", 2001).has("HeadFileID"));
		// The avatar fetched back must match the uploaded bytes exactly.
		assertArrayEquals(avatar, get("https://photo.timerecorder.example/userhead/2001/100/"));
	}

	/** The first child's account screen, opened from the child's page, up to the order's payment screen. */
	private Activity[] orderUpToPayment() {
		ChildInfoActivity child = firstChild();
		Toolbar bar = (Toolbar) child.findViewById(R.id.toolbar);
		assertNotNull(bar.getMenu().findItem(R.id.accountinfo));
		shadowOf(child).clickMenuItem(R.id.accountinfo);
		Intent accountIntent = waitForStarted(child, AccountInfoActivity.class);
		assertEquals(2001, accountIntent.getIntExtra("res", 0));
		AccountInfoActivity account = open(accountIntent);
		// Only the pager's first page is read; once its name field is filled, the member data has
		// arrived.
		View page = ((ViewPager) account.findViewById(R.id.vPager)).getChildAt(0);
		waitUntil("member state", () -> ((TextView) page.findViewById(R.id.name)).length() > 0);
		assertEquals("李小明", ((TextView) page.findViewById(R.id.name)).getText().toString());
		// The expected deadline is built from the Members row's MaturityTime with the app's own
		// date formatter.
		String until = com.peldabex.timerecorder.util.Util.formatDateWithSlashes(row("Members", "ChildrenID", 2001).get("MaturityTime").getAsString());
		assertEquals("可查看截止到" + until + "的所有学校信息", ((TextView) page.findViewById(R.id.deadlineText)).getText().toString());

		page.findViewById(R.id.gotopay).performClick();
		SubmitOrderActivity submit = open(waitForStarted(account, SubmitOrderActivity.class));
		// One click on plus brings the quantity to 2; the stored order then has Quantity 2 and
		// TotalPrice 720, which is 360 per unit and matches the shown ￥720.0.
		click(submit, R.id.plus);
		assertEquals("￥720.0", ((TextView) submit.findViewById(R.id.totalprice)).getText().toString());
		// Counting the orders first means the new order can be found at that index.
		int orders = server.state().list("Orders").size();
		click(submit, R.id.submitOrder);
		Intent payIntent = waitForStarted(submit, PayOrderActivity.class);
		assertEquals(orders + 1, server.state().list("Orders").size());
		JsonObject order = server.state().list("Orders").get(orders).getAsJsonObject();
		assertEquals(payIntent.getStringExtra("orderId"), order.get("OrderID").getAsString());
		assertEquals(2, order.get("Quantity").getAsInt());
		assertEquals(720, order.get("TotalPrice").getAsInt());
		PayOrderActivity pay = open(payIntent);
		assertEquals("订单编号：" + order.get("OrderID").getAsString(), ((TextView) pay.findViewById(R.id.orderId)).getText().toString());
		assertEquals("合计：￥720.0", ((TextView) pay.findViewById(R.id.totalprice)).getText().toString());
		return new Activity[] {child, account, submit, pay};
	}

	@Test
	public void orderForTheChildsMembershipStaysUnpaid() {
		Activity[] screens = orderUpToPayment();
		PayOrderActivity pay = (PayOrderActivity) screens[3];
		// With the null payment answer, paying leaves the order at status 0 and keeps the pay
		// button enabled for another try.
		click(pay, R.id.pay);
		assertEquals("支付未完成，订单未支付", ShadowToast.getTextOfLatestToast());
		assertEquals("未支付", ((TextView) pay.findViewById(R.id.payState)).getText().toString());
		assertFalse(pay.isFinishing());
		assertTrue(pay.findViewById(R.id.pay).isEnabled());
		int last = server.state().list("Orders").size() - 1;
		assertEquals(0, server.state().list("Orders").get(last).getAsJsonObject().get("OrderStatus").getAsInt());
	}

	@Test
	public void paidOrderReturnsThroughTheOrderToTheAccountScreen() {
		// The answer approves only an amount of exactly 720.0, so the payment succeeds only if the
		// order total reaches the provider unchanged.
		PaymentProvider.setAnswer((orderId, amount) -> amount == 720.0);
		Activity[] screens = orderUpToPayment();
		Activity child = screens[0], account = screens[1], submit = screens[2], pay = screens[3];
		click(pay, R.id.pay);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

		// Results are passed up by hand from pay to submit, submit to account and account to
		// child, each under the intent that started the finishing screen. The first three finish
		// with RESULT_OK, while the child's page stays open.
		shadowOf(submit).receiveResult(pay.getIntent(), Activity.RESULT_OK, shadowOf(pay).getResultIntent());
		assertTrue(submit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		// the account screen gets the paid result and hands it on to the child's page
		shadowOf(account).receiveResult(submit.getIntent(), Activity.RESULT_OK, shadowOf(submit).getResultIntent());
		assertTrue(account.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
		shadowOf(child).receiveResult(account.getIntent(), Activity.RESULT_OK, shadowOf(account).getResultIntent());
		assertFalse(child.isFinishing());
	}

	@Test
	public void schoolNewsOpensTheArticlePageAndTheDrawerOpensTheWebPage() throws Exception {
		MainActivity main = drawer(2).get();
		CMSFragment cms = (CMSFragment) content(main);
		GridView tabs = (GridView) cms.getView().findViewById(R.id.cmsTabGridView);
		waitUntil("columns", () -> tabs.getAdapter() != null);
		assertEquals(2, tabs.getAdapter().getCount());
		ViewPager pager = (ViewPager) cms.getView().findViewById(R.id.vPager);
		// viewList holds one ListView per column, and each column fills its adapter separately.
		java.util.List<ListView> pages = ((CMSFragment.MyPagerAdapter) pager.getAdapter()).viewList;
		ListView first = pages.get(0);
		waitUntil("articles", () -> first.getAdapter() != null);
		assertEquals(2, first.getAdapter().getCount());
		assertEquals("阳光幼儿园春季运动会圆满举行", ((ResponseCMS.CMS) first.getAdapter().getItem(0)).getTitle());

		first.performItemClick(null, 0, 0);
		Intent article = waitForStarted(main, CMSDetailActivity.class);
		CMSDetailActivity detail = open(article);
		// The WebView is the frame's first child. Robolectric records the last loaded URL without
		// rendering the page, so the page body is fetched separately to check for the article
		// title.
		WebView web = (WebView) ((FrameLayout) detail.findViewById(R.id.framelayout)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("https://cms.schoolapp.example/article/app/1.html", url);
		assertTrue(new String(get(url), "UTF-8").contains("阳光幼儿园春季运动会圆满举行"));

		// Tapping tab 1 also moves the pager to page 1 and loads that column's articles.
		tabs.performItemClick(null, 1, 1);
		waitUntil("second column", () -> pages.get(1).getAdapter() != null);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("如何培养孩子的阅读习惯", ((ResponseCMS.CMS) pages.get(1).getAdapter().getItem(0)).getTitle());

		// Drawer row 6 starts UrlActivity, which loads the home page into its WebView; that page
		// is fetched as well to check its text.
		drawerItem(main, 6);
		UrlActivity page = open(waitForStarted(main, UrlActivity.class));
		String home = shadowOf((WebView) ((FrameLayout) page.findViewById(R.id.framelayout)).getChildAt(0)).getLastLoadedUrl();
		assertEquals("https://www.kids-park.example/home/index.html", home);
		assertTrue(new String(get(home), "UTF-8").contains("阳光幼儿园"));
	}
}
