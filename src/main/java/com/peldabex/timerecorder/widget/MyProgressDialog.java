/*
 * Keeps at most one progress dialog shown, through a static field.
 */
package com.peldabex.timerecorder.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待对话框，show再次调用时先关闭前一个
 */
public class MyProgressDialog {
	private static ProgressDialog mDialog;

	public static void show(Context context, String message, boolean indeterminate, boolean cancelable) {
		// Closes any earlier dialog so only the newest one stays referenced.
		cancel();
		mDialog = ProgressDialog.show(context, null, message, indeterminate, cancelable);
	}

	public static void cancel() {
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所在的Activity已经关闭
			}
			// Cleared even when dismiss failed, so the next show starts fresh.
			mDialog = null;
		}
	}
}
