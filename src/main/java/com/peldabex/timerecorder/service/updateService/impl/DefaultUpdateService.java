/*
 * Chooses an update directory and runs at most one download task at a time in it. The directory is
 * a folder on external storage when that storage is mounted, and the app's internal files
 * directory otherwise. A forced start and reset both cancel the current task and delete any
 * "*.apk-incomplete" partial files, so the next download begins from zero. updateApk returns the
 * first ".apk" file found in that directory. The connectivity receiver is passed to each task and
 * calls resume on the current task when a connected network is reported.
 */
package com.peldabex.timerecorder.service.updateService.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.peldabex.timerecorder.service.updateService.DownloadHandler;
import com.peldabex.timerecorder.service.updateService.DownloadTask;
import com.peldabex.timerecorder.service.updateService.UpdateService;

import java.io.File;

public class DefaultUpdateService implements UpdateService {
	private Context context;
	private File sdCard = Environment.getExternalStorageDirectory();
	private File dir;
	private DownloadTask task;
	/**
	 * While true, start returns early. stop and reset clear it.
	 */
	private boolean isStarted;

	public DefaultUpdateService(Context context) {
		this.context = context;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) && sdCard != null) {
			this.dir = new File(sdCard.getAbsolutePath() + "/timerecord/update/");
		} else {
			this.dir = context.getFilesDir();
		}
	}

	@Override
	public void start(String downloadUrl, DownloadHandler handler,
			boolean force, int versionId) {
		// A second start is ignored even if its URL or version differs.
		if (isStarted) {
			return;
		}
		if (force) {
			reset();
		}
		// A new task is created on each start because an AsyncTask executes only once.
		task = new DefaultDownloadTask(context, receiver, handler);
		task.start(downloadUrl, dir, versionId);
		isStarted = true;
	}

	@Override
	public void stop(DownloadHandler handler) {
		if (isStarted) {
			task.cancel();
			isStarted = false;
		}
	}

	@Override
	public void reset() {
		if (task != null) {
			task.cancel();
			isStarted = false;
		}
		// File.list returns null when the directory does not exist or cannot be read.
		String[] tempList = dir.list();
		if (tempList != null) {
			for (int i = 0; i < tempList.length; i++) {
				// Only partial downloads are deleted; finished .apk files are kept.
				if (tempList[i].endsWith(".apk-incomplete")) {
						final File temp = new File(dir, tempList[i]);
						if(temp.exists()){
							temp.delete();
						}
				}
			}
		}
	}

	public File updateApk() {
		String[] tempList = dir.list();
		if (tempList != null) {
			for (int i = 0; i < tempList.length; i++) {
				// The first match is returned, and File.list gives no guaranteed order.
				if (tempList[i].endsWith(".apk")) {
					return new File(dir,tempList[i]);
				}
			}
		}
		return null;
	}

	/**
	 * 检测网络状态
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				// Resume is only signalled for a network that is both available and connected.
				if (networkInfo != null && networkInfo.isAvailable()
						&& networkInfo.isConnected()) {
					if (task != null) {
						task.resume();
					}
				}
			}
		}
	};
}
