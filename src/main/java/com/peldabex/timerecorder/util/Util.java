/*
 * Static Android helpers used across the app: reading a stream into a string, formatting and
 * parsing dates, starting activities with extras and a slide transition, hashing text to an MD5
 * hex string, and asking the activity manager about the top task or a running service. The
 * activity-starting methods cast the given Context to Activity to apply the transition or to
 * request a result, so callers must pass an Activity. The four date formatters share one input
 * rule: a millisecond count inside parentheses that follows the word "Date". They format it in the
 * device's default time zone.
 */
package com.peldabex.timerecorder.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.widget.Toast;

import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Util {

	/**
	 * 将输入流转换为字符串
	 * 
	 * @param is
	 * @return
	 */
	public static String readStream(InputStream is) {
		// Copies in 1024-byte chunks until read returns -1, then decodes all bytes at once with
		// the platform default charset, so a multibyte character split across two chunks is still
		// decoded intact.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			baos.close();
			return new String(baos.toByteArray());
		} catch (IOException e) {
			// Any read failure makes the method return null rather than a partial string, after
			// trying once more to close the stream.
			e.printStackTrace();
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		return null;
	}

	/**
	 * 判断传任何的值是否是汉字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isChineseChar(String str) {
		// find() succeeds if any single character lies in U+4E00 to U+9FA5, so mixed text such as
		// "a中" returns true.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 提示孩子不在任何学校或班级中
	 */
	public static void noClassRemind() {
		Toast.makeText(AppData.getContext(), "孩子不在任何学校或班级中", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 根据年月日计算当前星期
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getWeekFromDayMonthYear(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();

		// Calendar months count from 0, so month 0 is January; the time of day stays at the
		// current time, which does not affect the weekday.
		calendar.set(year, month, day);
		String myWeek = null;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 maps Sunday to
		// case 0 and Saturday to case 6.
		int x = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		switch (x) {
		case 0:
			myWeek = "星期日";
			break;
		case 1:
			myWeek = "星期一";
			break;
		case 2:
			myWeek = "星期二";
			break;
		case 3:
			myWeek = "星期三";
			break;
		case 4:
			myWeek = "星期四";
			break;
		case 5:
			myWeek = "星期五";
			break;
		case 6:
			myWeek = "星期六";
			break;
		}
		return myWeek;
	}

	/**
	 * Activity跳转，不传递数据
	 * 
	 * @param c
	 * @param t
	 */
	public static void jumpTo(Context c, Class<?> t) {
		// c must be an Activity because of the cast used for the transition below.
		Intent intent = new Intent();
		intent.setClass(c, t);
		c.startActivity(intent);
		((Activity) c).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);

	}

	/**
	 * 屏幕点亮时返回顶层Activity的短类名，否则返回""
	 * 
	 * @param context
	 * @return
	 */
	public static String getRunningActivityName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean screen = pm.isScreenOn();
		// Asks for just the top task; its activity name is used only while the screen is on,
		// otherwise "" is returned.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		String runningActivity = "";
		if (tasksInfo.size() > 0 && screen) {
			runningActivity = tasksInfo.get(0).topActivity.getShortClassName();
		}
		return runningActivity;
	}

	/**
	 * 启动一个Activity，获取res 访问结果
	 * 
	 * @param mContext
	 * @param mClass
	 * @param res
	 */
	public static void jumpToForR(Context mContext, Class<?> mClass, String res) {
		// Every jumpToForR overload uses request code 0, so onActivityResult cannot tell them
		// apart by that code.
		Intent intent = new Intent();
		intent.putExtra("res", res);
		intent.setClass(mContext, mClass);
		((Activity) mContext).startActivityForResult(intent, 0);
		((Activity) mContext).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
	}

	/**
	 * 启动Activity，获取res 访问结果
	 * 
	 * @param mContext
	 * @param mClass
	 * @param res
	 * @param type
	 */
	public static void jumpToForR(Context mContext, Class<?> mClass, String res, int type) {
		Intent intent = new Intent();
		intent.putExtra("res", res);
		// Adds the int "type" alongside the String "res" in the same Intent.
		intent.putExtra("type", type);
		intent.setClass(mContext, mClass);
		((Activity) mContext).startActivityForResult(intent, 0);
		((Activity) mContext).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
	}

	/**
	 * 启动一个使它返回结果的Activity
	 * 
	 * @param mContext
	 * @param mClass
	 * @param type
	 */
	public static void jumpToForR(Context mContext, Class<?> mClass, int type) {
		Intent intent = new Intent();
		// The int goes under the same "res" key that the String overloads use, so the started
		// activity must read it with getIntExtra.
		intent.putExtra("res", type);
		intent.setClass(mContext, mClass);
		((Activity) mContext).startActivityForResult(intent, 0);
		((Activity) mContext).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
	}

	/**
	 * Activity跳转，传递String值
	 * 
	 * @param c
	 * @param t
	 */
	public static void jumpTo(Context c, Class<?> t, String res) {
		Intent intent = new Intent();
		intent.putExtra("res", res);
		intent.setClass(c, t);
		c.startActivity(intent);
		((Activity) c).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
	}

	/**
	 * Activity跳转，传递int值
	 * 
	 * @param c
	 * @param t
	 */
	public static void jumpTo(Context c, Class<?> t, int res) {
		Intent intent = new Intent();
		intent.putExtra("res", res);
		intent.setClass(c, t);
		c.startActivity(intent);
		((Activity) c).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
	}

	/**
	 * 启动一个Activity,获取访问结果
	 * 
	 * @param mContext
	 * @param mClass
	 */
	public static void jumpToForR(Context mContext, Class<?> mClass) {
		Intent intent = new Intent();
		intent.setClass(mContext, mClass);
		((Activity) mContext).startActivityForResult(intent, 0);
		((Activity) mContext).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
	}

	/**
	 * Activity跳转，传string参数
	 * 
	 * @param context
	 * @param cls
	 * @param value
	 * @param key
	 */
	public static void jumpTo(Context context, Class<?> cls, String value, String key) {
		// Unlike the other jumpTo overloads, the caller chooses the extra's key.
		Intent intent = new Intent();
		intent.putExtra(key, value);
		intent.setClass(context, cls);
		((Activity) context).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
		context.startActivity(intent);

	}

	/**
	 * o must implement Serializable or the cast throws ClassCastException; the receiver reads it
	 * from the "object" key of the extras.
	 */
	public static void jumpTo(Context context, Class<?> cls, Object o) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("object", (Serializable) o);
		intent.setClass(context, cls);
		intent.putExtras(mBundle);
		((Activity) context).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
		context.startActivity(intent);

	}

	/**
	 * Same as the single-object variant, plus st under the "string" key in the same Bundle.
	 */
	public static void jumpTo(Context context, Class<?> cls, Object o, String st) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("object", (Serializable) o);
		mBundle.putString("string", st);
		intent.setClass(context, cls);
		intent.putExtras(mBundle);
		((Activity) context).overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_in);
		context.startActivity(intent);

	}

	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12"; any value below 10, negatives included,
	 * gets the prefix, so -3 gives "0-3".
	 */
	public static String changeNto0N(int n) {
		String result = "";
		if (n < 10) {
			result = "0" + n;
		} else {
			result = n + "";
		}
		return result;
	}

	public static int dip2px(float dpValue) {
		Context context = AppData.getContext();
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Treats null the same as an empty list, so callers need a single check.
	 */
	public static boolean isListNull(ArrayList<?> dataList) {
		if (dataList == null || dataList.size() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Width in pixels of the activity's default display.
	 */
	public static int getScreenWidth(Activity activity) {
		Display currentDisplay = activity.getWindowManager().getDefaultDisplay();
		return currentDisplay.getWidth();
	}

	public static String formatDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String s = "";
		// indexOf("Date") > 0 requires the word after the first character; for "/Date(1000)/" the
		// digits between the first "(" and ")" give 1000 ms after the epoch. Non-numeric text
		// there throws NumberFormatException.
		if (date != null && date.indexOf("Date") > 0) {
			Date d = new Date(Long.parseLong(date.substring(date.indexOf("(") + 1, date.indexOf(")"))));
			s = sdf.format(d);
		}
		return s;
	}
	/**
	 * Same input rule as formatDate, but the output is yyyy/MM/dd with slashes.
	 */
	public static String formatDateWithSlashes(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String s = "";
		if (date != null && date.indexOf("Date") > 0) {
			Date d = new Date(Long.parseLong(date.substring(date.indexOf("(") + 1, date.indexOf(")"))));
			s = sdf.format(d);
		}
		return s;
	}
	/**
	 * Same input rule as formatDate; outputs only hours and minutes in 24-hour form.
	 */
	public static String formatTime(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String s = "";
		if (date != null && date.indexOf("Date") > 0) {
			Date d = new Date(Long.parseLong(date.substring(date.indexOf("(") + 1, date.indexOf(")"))));
			s = sdf.format(d);
		}
		return s;
	}
	/**
	 * Same input rule as formatDate; outputs the date and the 24-hour time together.
	 */
	public static String formatDateTime(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String s = "";
		if (date != null && date.indexOf("Date") > 0) {
			Date d = new Date(Long.parseLong(date.substring(date.indexOf("(") + 1, date.indexOf(")"))));
			s = sdf.format(d);
		}
		return s;
	}

	/**
	 * Returns null for null input or for text that does not match yyyy/MM/dd. SimpleDateFormat is
	 * lenient by default, so month 13 rolls over to January of the next year.
	 */
	public static Date formatString2Date(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date date1 = null;
		if (date != null) {
			try {
				date1 = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date1;
	}

	/***
	 * MD5加码 生成32位md5码
	 */
	public static String md5(String strPwd) {

		// The digest is rendered with uppercase hex letters.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		String strTemp = null;

		try {

			// getBytes uses the default charset, so the hash of non-ASCII text depends on it.
			byte[] btInput = strPwd.getBytes();

			// 获得MD5摘要算法的 MessageDigest 对象

			MessageDigest mdInst = MessageDigest.getInstance("MD5");

			// 使用指定的字节更新摘要

			mdInst.update(btInput);

			// 获得密文

			byte[] md = mdInst.digest();

			// 把密文转换成十六进制的字符串形式

			int j = md.length;

			// An MD5 digest is 16 bytes, so the result has 32 characters.
			char str[] = new char[j * 2];

			int k = 0;

			for (int i = 0; i < j; i++) {

				byte byte0 = md[i];

				// The byte is sign-extended to int, and the mask after the shift keeps only the
				// high nibble: byte 0xAB gives 'A', then 'B' on the next line.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];

				str[k++] = hexDigits[byte0 & 0xf];

			}

			strTemp = new String(str);

		} catch (Exception e) {

			// On any failure the method returns null.
			e.printStackTrace();

		}

		return strTemp;

	}

	/**
	 * 自定义判断后台上传图片服务是否启动
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isUploadServiceRunning(Context context) {
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans at most 100 running services and matches the upload service by its fully qualified
		// class name.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals("com.peldabex.timerecorder.service.UpLoadService")) {
				return true;
			}
		}
		return false;

	}

	// 判断屏幕点亮时本应用是否位于前台
	public static boolean isTopActivity(Activity cont) {
		// A null activity counts as not in the foreground.
		if (cont == null) {
			return false;
		}
		// 包名
		final String packageName = "com.peldabex.timerecorder";
		ActivityManager activityManager = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);
		PowerManager pm = (PowerManager) cont.getSystemService(Context.POWER_SERVICE);
		boolean screen = pm.isScreenOn();
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		// Only the top task's package is checked, and only while the screen is on, so a screen-off
		// state gives false even when the app is on top.
		if (tasksInfo.size() > 0 && screen) {
			// 应用程序位于堆栈的顶层
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

}
