/*
 * Application subclass holding process-wide state: onCreate stores a static handle to itself and
 * its application context, getPreferences lazily opens a private SharedPreferences file named
 * after the package, a download flag is kept in memory, and exit finishes every registered
 * activity before ending the process.
 */
package com.peldabex.timerecorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

public class AppData extends Application {

	private List<Activity> mList = new LinkedList<Activity>();
	public static AppData mApp;
	private static Context sContext;
	private SharedPreferences mPrefs;
	private boolean isDownload;

	@Override
	public void onCreate() {
		super.onCreate();
		isDownload = false;

		mApp = this;
		sContext = this.getApplicationContext();
	}

	public static synchronized AppData getInstance() {
		if (null == mApp) {
			mApp = new AppData();
		}
		return mApp;
	}

	public static Context getContext() {
		return sContext;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), 0);
	}

	/**
	 * Depends on onCreate having already set mApp and sContext; the first call opens the file and
	 * later calls return the cached instance.
	 */
	public static SharedPreferences getPreferences() {
		if (mApp.mPrefs == null) {
			mApp.mPrefs = preferences(sContext);
		}
		return mApp.mPrefs;
	}

	// 添加Activity 到容器中
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void exit() {
		try {
			for (Activity activity : mList) {
				if (null != activity) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Sits in finally, so the process ends even if finishing an activity throws.
			System.exit(0);
		}
	}
}
