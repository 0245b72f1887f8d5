/*
 * Downloads an APK over HTTP on a background thread into a "-incomplete" file, resuming from that
 * file's current length with a Range request, and renames it to the final name once the data has
 * been written. start fixes the directory, file name and URL, then executes the task.
 * doInBackground first reads the content length through a separate GET and returns early when the
 * complete or the partial file already has that length. Otherwise it writes the body at the
 * partial file's end and reports percent progress. onPostExecute turns the result code into
 * handler callbacks on the UI thread.
 */
package com.peldabex.timerecorder.service.updateService.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.peldabex.timerecorder.service.updateService.DownloadHandler;
import com.peldabex.timerecorder.service.updateService.DownloadTask;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

class DefaultDownloadTask extends
		AsyncTask<String, Integer, Pair<Integer, String>> implements
		DownloadTask {
	private Context context;
	private BroadcastReceiver receiver;
	private DownloadHandler handler;
	private String downloadUrl;
	private File fileDir;
	private String fileName;
	/**
	 * Set once the data is known to be complete; the copy loop stops as soon as this is true.
	 */
	private boolean isDownloadFinish = false;
	/**
	 * Monitor that onCancelled and resume notify.
	 */
	private Object block = new Object();
	private boolean receiverRegistered = false;

	/**
	 * Result codes travel in Pair.first from doInBackground to onPostExecute; Pair.second holds a
	 * failure message and is empty otherwise.
	 */
	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_CANCELED = 2;
	private static final int RESULT_FAILED = 3;
	private static final int RESULT_EXIST = 4;
	private int lastversion = 10;

	public DefaultDownloadTask(Context context, BroadcastReceiver receiver,
			DownloadHandler handler) {
		this.context = context;
		this.receiver = receiver;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		handler.onDownloadStart(this);
	}

	@Override
	protected void onPostExecute(Pair<Integer, String> result) {
		final int resultCode = result.first;

		if (resultCode == RESULT_SUCCESS) {
			// The rename runs on the UI thread, and success is only reported if File.renameTo
			// returns true.
			File from = new File(fileDir, fileName + "-incomplete");
			File to = new File(fileDir, fileName);
			boolean success = from.renameTo(to);
			if (success) {
				handler.onDownloadSuccess(this);
			} else {
				handler.onDownloadFailed(this, "文件重命名失败");
			}
		} else if (resultCode == RESULT_CANCELED) {
			handler.onDownloadCancel(this);
		} else {
			if (resultCode == RESULT_FAILED) {
				handler.onDownloadFailed(this, result.second);
			}
			if(resultCode == RESULT_EXIST){
				handler.onDownloadExist(this);
			}
		}
	}

	@Override
	protected void onCancelled() {
		handler.onDownloadCancel(this);

		if (receiverRegistered) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
			} finally {
				receiverRegistered = false;
			}
		}
		// 唤醒自己
		synchronized (block) {
			block.notify();
		}
	}

	/**
	 * Set by cancel() and by every failing path in doInBackground, and polled between buffer
	 * writes.
	 */
	boolean canceled = false;

	@Override
	public void start(String downloadUrl, File datadir, int versionId) {
		this.fileDir = datadir;
		this.downloadUrl = downloadUrl;
		// For example, versionId 12 gives "timerecorder12.apk", with the partial file named
		// "timerecorder12.apk-incomplete".
		this.fileName = "timerecorder" +versionId+".apk";
		canceled = false;
		// An AsyncTask instance can execute only once, so each download needs a new task.
		execute(downloadUrl);
	}

	@Override
	public void cancel() {
		canceled = true;
		// cancel(true) interrupts the worker thread, and onCancelled then runs instead of
		// onPostExecute.
		cancel(true);
	}

	@Override
	public void resume() {
		synchronized (block) {
			block.notify();
		}
	}

	private boolean checkDirs() {
		if (!fileDir.exists()) {
			return fileDir.mkdirs();
		}

		return true;
	}

	public String url() {
		return downloadUrl;
	}

	public File incompleteFile() {
		return new File(fileDir, fileName + "-incomplete");
	}

	public File completeFile() {
		return new File(fileDir, fileName);
	}

	private long isIncomplete() {
		File file = incompleteFile();
		if (file.exists()) {
			return file.length();
		}

		return 0;
	}

	@Override
	protected Pair<Integer, String> doInBackground(String... params) {
		final String downloadUrl = this.downloadUrl;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpClient sizeClient = new DefaultHttpClient();
			HttpGet req = new HttpGet(downloadUrl);
			HttpGet sizeRequest = new HttpGet(downloadUrl);
			// This first request is used only for its Content-Length, which HttpEntity reports as
			// negative when the length is unknown.
			HttpResponse sizeResponse = sizeClient.execute(sizeRequest);
			long fileSize = sizeResponse.getEntity().getContentLength();

			checkDirs();
			final File completeFile = completeFile();
			final File incompleteFile = incompleteFile();
			// 断点文件已下载的大小
			long alreadyDownloadFileSize = incompleteFile.length();
			long completeFileSize = completeFile.length();
			final boolean incompleteFileExists = incompleteFile.exists();
			final boolean completeFileExists = completeFile.exists();
			// For example, if the server reports 100000 bytes and the complete file is also 100000
			// bytes long, the task returns EXIST without a second request.
			if (completeFileExists && fileSize != 0 && fileSize == completeFileSize) {
				isDownloadFinish = true;
				return new Pair<Integer, String>(RESULT_EXIST, "");
			}
			// A partial file that already has the full length is reported as SUCCESS, so
			// onPostExecute only has to rename it.
			if (incompleteFileExists && fileSize != 0 && fileSize == alreadyDownloadFileSize) {
				isDownloadFinish = true;
				return new Pair<Integer, String>(RESULT_SUCCESS, "");
			}
			// 设置http请求头
			req.addHeader(new BasicHeader("Range", "bytes="+ alreadyDownloadFileSize + "-" + fileSize));
			HttpResponse httpResponse = client.execute(req);
			int status = httpResponse.getStatusLine().getStatusCode();
			// A 206 means the range was honoured. A 200 carries the whole body, so the offset
			// resets and writing starts at byte 0.
			if (status == 200) {// 服务器未按断点返回，整个文件从头写入
				alreadyDownloadFileSize = 0;
			} else if (status != 206) {
				canceled = true;
				return new Pair<Integer, String>(RESULT_FAILED, "服务器错误" + status);
			}

			// 建立读写流
			InputStream is = httpResponse.getEntity().getContent();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			RandomAccessFile fos = new RandomAccessFile(incompleteFile, "rw");

			/*
			 * 从alreadyDownloadFileSize位置开始写入,
			 * 这个一定要设置,否则再次写入文件从头开始写,会导致出错
			 */
			fos.seek(alreadyDownloadFileSize);

			// Data is copied in 30 KB chunks.
			byte[] buf = new byte[30 * 1024];

			long downloadfilesize = 0;
			while (true) {
				final int numread = is.read(buf);
				if (numread <= 0) {
					isDownloadFinish = true;
					is.close();
					return new Pair<Integer, String>(RESULT_SUCCESS, "");
				}
				fos.write(buf, 0, numread);
				downloadfilesize += numread;
				// The arithmetic is done in long before the cast. For example, 40000 bytes already
				// present plus 30720 new bytes of 100000 gives 7072000 / 100000 = 70.
				int progress = (int) (((downloadfilesize + alreadyDownloadFileSize) * 100)/ fileSize);
				handler.onDownloading(this, progress);
				if (canceled || isDownloadFinish) {
					break;
				}
			}
			canceled = true;
			return new Pair<Integer, String>(RESULT_CANCELED, "");
		} catch (Exception e) {
			canceled = true;
			return new Pair<Integer, String>(RESULT_FAILED, e.getMessage());
		}
	}

}
