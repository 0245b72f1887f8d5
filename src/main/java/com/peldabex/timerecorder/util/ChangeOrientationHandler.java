/*
 * Turns degree messages into a requested screen orientation on the Activity and ignores every
 * other what value. As a default-constructed Handler it runs on the Looper of the thread that
 * created it, so that thread must have one.
 */
package com.peldabex.timerecorder.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

/**
 * 接收 OrientationSensorListener 发来的手机转角（度，msg.arg1），按它设置界面方向
 */
public class ChangeOrientationHandler extends Handler {

	public static final int MSG_ORIENTATION = 888;

	private Activity activity;

	public ChangeOrientationHandler(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_ORIENTATION) {
			int degree = msg.arg1;
			int orientation;
			// For example 90 maps to reverse landscape, 270 to landscape, and 10 or 350 to
			// portrait.
			if (degree > 45 && degree < 135) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else if (degree > 135 && degree < 225) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			} else if (degree > 225 && degree < 315) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if ((degree > 315 && degree < 360) || (degree >= 0 && degree < 45)) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				// 正好在 45 度等分界上时不变
				return;
			}
			// Requesting only on a change avoids repeated calls while the degree keeps moving
			// inside one range.
			if (activity.getRequestedOrientation() != orientation) {
				activity.setRequestedOrientation(orientation);
			}
		}
		super.handleMessage(msg);
	}
}
