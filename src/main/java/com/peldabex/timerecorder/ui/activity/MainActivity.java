/*
 * Hosts the main screen: a toolbar, a content frame and two side drawers, all filled in during
 * onCreate. When the launch came from a message or new-timeline notice, it skips this setup, hands
 * off to LoginActivity and finishes. Static fields hold the drawer layout, fragment manager and
 * menu so the static helpers can swap the content fragment, close drawers or change the
 * notification icon from other classes. Those helpers therefore need onCreate, and for the menu
 * onCreateOptionsMenu, to have run first. A background CheckVersionTask fetches update details
 * into info and posts a result code to versionHandler, which decides on the main thread whether to
 * show the update dialog.
 */
package com.peldabex.timerecorder.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.UpdateInfo;
import com.peldabex.timerecorder.service.UpdateServiceV2;
import com.peldabex.timerecorder.ui.activity.set.SettingActivity;
import com.peldabex.timerecorder.ui.fragment.BaseFragment;
import com.peldabex.timerecorder.ui.fragment.LeftDrawerFragment;
import com.peldabex.timerecorder.ui.fragment.RightDrawerFragment;
import com.peldabex.timerecorder.ui.fragment.SchoolClassInfoFragment;
import com.peldabex.timerecorder.ui.fragment.TimeLineNewFragment;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.ImageUtils;
import com.peldabex.timerecorder.util.UpdataInfoParser;
import com.peldabex.timerecorder.util.Util;
import com.igexin.sdk.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class MainActivity extends ActionBarActivity {
	/**
	 * Static so the static helpers can reach it; it stays null until findViews runs in onCreate.
	 */
	private static DrawerLayout mDrawerLayout;
	/**
	 * Both attachers are built from the same Options in onCreate and handed out only through the
	 * getters below.
	 */
	private PullToRefreshAttacher mPullToRefreshAttacher, mPullToRefreshAttacher2;
	/**
	 * Captured in onCreateOptionsMenu and null before that, which is why changeNotificationState
	 * checks it.
	 */
	private static Menu mMenu;
	// 侧滑动画
	private ActionBarDrawerToggle mDrawerToggle;
	private static FragmentManager fragmentManager;
	/**
	 * Time of the back press that last showed the exit toast; starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime = 0; // 返回键退出

	/**
	 * Kept in a field so the postponable dialog's negative button and onDestroy can dismiss it.
	 */
	private AlertDialog alert;

	/**
	 * Written by CheckVersionTask on its worker thread; the handler reads it on the main thread
	 * only after the result message arrives.
	 */
	private UpdateInfo info;
	/**
	 * Result codes carried in Message.what from CheckVersionTask to versionHandler; only
	 * PARSE_SUCCESS and PARSE_ERROR get a reaction there.
	 */
	private static final int PARSE_SUCCESS = 1;
	private static final int PARSE_ERROR = 2;
	private static final int URL_ERROR = 3;
	private static final int SERVER_ERROR = 4;
	private static final int IO_ERROR = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with AppData before the branch, so the instance is recorded even when it only
		// redirects to login.
		AppData.getInstance().addActivity(this);
		// 由消息或新动态启动时转到登录页
		if (!getIntent().getBooleanExtra(ConstantVar.BYMESSAGE, false) && !getIntent().getBooleanExtra(ConstantVar.BYNEWTIMLINE, false)) {
			PushManager.getInstance().initialize(this.getApplicationContext());
			setContentView(R.layout.activity_main);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbar.setTitleTextColor(getResources().getColor(R.color.white));
			toolbar.setNavigationIcon(R.drawable.ic_ab_drawer);
			setSupportActionBar(toolbar);
			// 显示导航按钮
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// 创建更新线程
			new Thread(new CheckVersionTask()).start();
			// mDrawerLayout must be assigned here, because the scrim, toggle, drawer sizing and
			// changeHomePageByIdentityType below all use it.
			findViews();
			// Black scrim at alpha 100 of 255 dims the content behind an open drawer.
			mDrawerLayout.setScrimColor(Color.argb(100, 0, 0, 0));
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

				/** Called when a drawer has settled in a completely closed state. */
				@Override
				public void onDrawerClosed(View drawerView) {
					// Closing either drawer hides the refresh action, and for role 1 the chat
					// action too. It then unlocks the drawer on the opposite side, undoing the
					// lock set in onDrawerOpened.
					mMenu.findItem(R.id.action_messagerefresh).setVisible(false);
					if (ConstantVar.CURRENTROLE == 1) {
						mMenu.findItem(R.id.action_chat).setVisible(false);
					}
					if (((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity == Gravity.START) {
						MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
					} else if (((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity == Gravity.END) {
						MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
					}
				}

				/** Called when a drawer has settled in a completely open state. */
				@Override
				public void onDrawerOpened(View drawerView) {
					// Opening the left drawer locks the right one closed and shuts it. Opening the
					// right drawer locks the left one and reveals the refresh action, plus chat
					// for role 1, so these actions show only while the right drawer is open.
					if (((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity == Gravity.START) {
						MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
						MainActivity.mDrawerLayout.closeDrawer(Gravity.END);
					} else if (((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity == Gravity.END) {
						MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
						mMenu.findItem(R.id.action_messagerefresh).setVisible(true);
						if (ConstantVar.CURRENTROLE == 1) {
							mMenu.findItem(R.id.action_chat).setVisible(true);
						}
					}
				}
			};
			// Synced here and again in onPostCreate so the navigation icon matches any drawer
			// state restored in between.
			mDrawerToggle.syncState();
			// Set the drawer toggle as the DrawerListener
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			// Both pull-to-refresh attachers share this header layout, animation pair and scroll
			// distance.
			PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
			options.headerInAnimation = R.anim.pulldown_fade_in;
			options.headerOutAnimation = R.anim.pulldown_fade_out;
			options.refreshScrollDistance = 0.3f;
			options.headerLayout = R.layout.pulldown_header;
			mPullToRefreshAttacher = new PullToRefreshAttacher(this, options);
			mPullToRefreshAttacher2 = new PullToRefreshAttacher(this, options);
			fragmentManager = getSupportFragmentManager();
			Display display = getWindowManager().getDefaultDisplay();
			int mWidth = display.getWidth();
			DrawerLayout.LayoutParams leftDrawerParams = (DrawerLayout.LayoutParams) findViewById(R.id.left_drawer).getLayoutParams(); // 取左侧抽屉当前的布局参数
			// Multiplying before dividing keeps integer precision: a 1080 px wide display gives
			// 1080 * 4 / 5 = 864 px for each drawer.
			leftDrawerParams.width = mWidth * 4 / 5;// 宽度设为屏幕的4/5
			DrawerLayout.LayoutParams rightDrawerParams = (DrawerLayout.LayoutParams) findViewById(R.id.right_drawer).getLayoutParams(); // 取右侧抽屉当前的布局参数
			rightDrawerParams.width = mWidth * 4 / 5;// 宽度设为屏幕的4/5
			// The right drawer must hold a RightDrawerFragment, because the refresh action casts
			// whatever is in right_drawer to that type.
			fragmentManager.beginTransaction().replace(R.id.left_drawer, new LeftDrawerFragment()).commit();
			fragmentManager.beginTransaction().replace(R.id.right_drawer, new RightDrawerFragment()).commit();
			// Runs after fragmentManager and mDrawerLayout are set, since the static method uses
			// both.
			changeHomePageByIdentityType();
			// A launch flagged NEWMESSAGE_MANY opens the right drawer at once; onNewIntent does
			// the same for later intents.
			if (getIntent().getIntExtra(ConstantVar.NEWMESSAGE, 0) == ConstantVar.NEWMESSAGE_MANY) {
				mDrawerLayout.openDrawer(Gravity.END);
			}
		} else {
			// Redirect branch: no layout is set. A message launch forwards NEWMESSAGE_MANY to
			// LoginActivity, while a new-timeline launch forwards nothing.
			Intent intent = new Intent();
			if (getIntent().getBooleanExtra(ConstantVar.BYMESSAGE, false)) {
				intent.putExtra(ConstantVar.NEWMESSAGE, ConstantVar.NEWMESSAGE_MANY);
			}
			intent.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * true selects ic_notifications_20 and false ic_notifications_g_20 for the right-drawer
	 * action; before the menu exists the call does nothing.
	 */
	public static void changeNotificationState(boolean b) {
		if (mMenu != null) {
			if (b) {
				mMenu.findItem(R.id.action_rightdrawer).setIcon(R.drawable.ic_notifications_20);
			} else {
				mMenu.findItem(R.id.action_rightdrawer).setIcon(R.drawable.ic_notifications_g_20);
			}
		}
	}

	public static void changeHomePageByIdentityType() {
		// 更改首页
		switch (ConstantVar.USERINFO.getIdentityType()) {
		case 1:
			fragmentManager.beginTransaction().replace(R.id.content_frame, new SchoolClassInfoFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			mDrawerLayout.closeDrawer(Gravity.START);
			break;
		case 2:
			TimeLineNewFragment timeLineFragment = new TimeLineNewFragment();
			Bundle args = new Bundle();
			args.putInt("type", 0);
			timeLineFragment.setArguments(args);
			fragmentManager.beginTransaction().replace(R.id.content_frame, timeLineFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
			mDrawerLayout.closeDrawer(Gravity.START);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so this check and later getIntent calls read the new extras
		// rather than the launch ones.
		setIntent(intent);
		if (getIntent().getIntExtra(ConstantVar.NEWMESSAGE, 0) == ConstantVar.NEWMESSAGE_MANY) {
			mDrawerLayout.openDrawer(Gravity.END);
		}
	}

	/**
	 * Replaces content_frame with the given fragment and closes the left drawer; needs onCreate to
	 * have set both static fields.
	 */
	public static void changeFragment(BaseFragment baseFragment) {
		fragmentManager.beginTransaction().replace(R.id.content_frame, baseFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
		mDrawerLayout.closeDrawer(Gravity.START);
	}

	/**
	 * Shuts both drawers; on a closed drawer the call has no visible effect.
	 */
	public static void closeDrawer() {
		mDrawerLayout.closeDrawer(Gravity.START);
		mDrawerLayout.closeDrawer(Gravity.END);
	}

	private void findViews() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Chat and refresh start hidden; the drawer callbacks show them only while the right
		// drawer is open.
		mMenu = menu;
		MenuItemCompat.setShowAsAction(mMenu.findItem(R.id.action_rightdrawer), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(mMenu.findItem(R.id.action_messagerefresh), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(mMenu.findItem(R.id.action_chat), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		mMenu.findItem(R.id.action_chat).setVisible(false);
		mMenu.findItem(R.id.action_messagerefresh).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the toolbar navigation icon first and opens or closes the left
		// drawer; other items fall through to the switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.personInfo:
			Intent intent = new Intent();
			intent.putExtra("userid", ConstantVar.USERINFO.getUserID());
			intent.putExtra("name", ConstantVar.USERINFO.getRealName());
			intent.putExtra("isSelf", true);
			intent.putExtra("role", ConstantVar.CURRENTROLE);
			intent.setClass(MainActivity.this, PersonalInfoActivity.class);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
			startActivity(intent);
			return true;
		case R.id.action_settings:
			Util.jumpTo(MainActivity.this, SettingActivity.class);
			return true;
		case R.id.action_rightdrawer:
			// Toggles the right drawer; before opening it the left one is closed, matching the
			// one-drawer-at-a-time locking.
			if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
				mDrawerLayout.closeDrawer(Gravity.END);
			} else {
				mDrawerLayout.closeDrawer(Gravity.START);
				mDrawerLayout.openDrawer(Gravity.END);
			}
			return true;
		case R.id.action_messagerefresh:

			((RightDrawerFragment) (fragmentManager.findFragmentById(R.id.right_drawer))).refresh();

			return true;
		case R.id.action_chat:
			// List position maps to sendType: 0 (teacher) sends 1, 1 (student) sends 0, and 2
			// (department) sends 2, all to UpChatActivity.
			new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.send_to)).setItems(new String[] { getString(R.string.send_to_teacher), getString(R.string.send_to_student), getString(R.string.send_to_department) }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					switch (which) {
					case 0:
						intent.putExtra("sendType", 1);// 上发
						intent.setClass(MainActivity.this, UpChatActivity.class);
						overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
						startActivity(intent);
						break;
					case 1:
						intent.putExtra("sendType", 0);// 下发
						intent.setClass(MainActivity.this, UpChatActivity.class);
						overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
						startActivity(intent);
						break;
					case 2:
						intent.putExtra("sendType", 2);// 部门
						intent.setClass(MainActivity.this, UpChatActivity.class);
						overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
						startActivity(intent);
						break;
					}
				}
			}).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public PullToRefreshAttacher getPullToRefreshAttacher2() {
		return mPullToRefreshAttacher2;
	}

	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	public void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("更新提醒");
		builder.setMessage(info.getDescription());
		// Two version numbers drive this. versioncode decides whether the dialog appears at all,
		// and lastversion decides its kind. For example, with installed 5, versioncode 7 and
		// lastversion 4, the user may postpone because 4 <= 5. With lastversion 6, the only
		// choices are upgrade or exit.
		if (info.getLastversion() <= getVersion()) {
			builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The download service is started only when external storage is mounted;
					// otherwise a toast is shown and the dialog closes with nothing started.
					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						UpdateServiceV2.serviceStart(MainActivity.this, info.getPath(), info.getVersioncode());
					} else {
						Toast.makeText(MainActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					alert.dismiss();
				}
			});
		} else {
			builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						UpdateServiceV2.serviceStart(MainActivity.this, info.getPath(), info.getVersioncode());
						// In the mandatory case the activity finishes once the download service
						// starts, so the old version can't be used.
						finish();
					} else {
						Toast.makeText(MainActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup throws.
	 */
	public int getVersion() {
		int i = 0;
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			i = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs there and may touch the UI.
	 */
	private Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARSE_SUCCESS:
				// Skips the dialog when the activity is already finishing by the time the check
				// completes.
				if (info.getVersioncode() > getVersion() && !isFinishing()) {
					showUpdateDialog();
				}
				break;
			case PARSE_ERROR:
				Toast.makeText(MainActivity.this, "解析更新信息失敗", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private class CheckVersionTask implements Runnable {
		public void run() {
			// 获取初始得时点
			Long startTime = System.currentTimeMillis();
			Message msg = Message.obtain();
			try {
				URL url = new URL("https://www.app-host.example/Client/Version.xml");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000); // 设置超时时间为10秒钟
				conn.setRequestMethod("GET");
				// getResponseCode sends the request and waits; anything other than 200 becomes
				// SERVER_ERROR without reading the body.
				int code = conn.getResponseCode();
				if (code == 200) {
					InputStream is = conn.getInputStream();
					// A null result from the parser counts as PARSE_ERROR, so the handler never
					// reads a null info on PARSE_SUCCESS.
					info = UpdataInfoParser.getUpdataInfo(is);
					if (info != null) {
						msg.what = PARSE_SUCCESS;
					} else {
						msg.what = PARSE_ERROR;
					}
				} else {
					msg.what = SERVER_ERROR;
				}
			} catch (MalformedURLException e) {
				msg.what = URL_ERROR;
			} catch (Resources.NotFoundException e) {
				msg.what = URL_ERROR;
			} catch (IOException e) {
				msg.what = IO_ERROR;
			} finally {
				// Pads the check to at least 2000 ms: a request finishing in 500 ms sleeps another
				// 1500 ms before posting.
				long endTime = System.currentTimeMillis();
				long dTime = endTime - startTime;
				// 至少等待2秒后再发送检查结果
				if (dTime < 2000) {
					try {
						Thread.sleep(2000 - dTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Sent in every outcome, including the error codes the handler ignores.
				versionHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the destroyed activity.
		if (alert != null) {
			alert.dismiss();
		}
		ImageUtils.getImageLoader(AppData.getContext()).clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Double-press exit: a second press within 2000 ms of the toast clears the image memory
		// cache and finishes. For example, presses at t and t + 1500 exit, while a second press at
		// t + 2500 only shows the toast again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(MainActivity.this, "再按一次 退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			ImageUtils.getImageLoader(AppData.getContext()).clearMemoryCache();
			finish();
			overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
		}
	}
}
