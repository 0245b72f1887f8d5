/*
 * Runs an APK update download as an Android service and mirrors its progress in one notification.
 * A lazily created, process-wide UpdateService does the download and reports back through the
 * DownloadHandler callbacks below. Static helpers send intents to this service, and onStartCommand
 * dispatches on their action. Preferences named after the package hold the requested version and a
 * download-finished flag: start writes the version, success sets the flag, and reset clears both.
 * Notification taps send intents back here to cancel, to retry after a failure, or to install a
 * file that already exists.
 */
package com.peldabex.timerecorder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.service.updateService.DownloadHandler;
import com.peldabex.timerecorder.service.updateService.DownloadTask;
import com.peldabex.timerecorder.service.updateService.UpdateService;
import com.peldabex.timerecorder.service.updateService.impl.DefaultUpdateService;

import java.io.File;

public class UpdateServiceV2 extends Service implements DownloadHandler {
    private static final String ACTION_START = "com.peldabex.timerecorder.service.UpdateService.STRAT";
    private static final String ACTION_STOP = "com.peldabex.timerecorder.service.UpdateService.STOP";
    private static final String ACTION_RESTART = "com.peldabex.timerecorder.service.UpdateService.RESTRAT";
    private static final String ACTION_EXIST = "com.peldabex.timerecorder.service.UpdateService.EXIST";
    /**
     * Shared by the static helpers and by every instance of this service in the process. It is
     * filled either by updateService(ctx) or by start().
     */
    private static UpdateService _updateService;

    private NotificationManager notificationManager;
    private RemoteViews notificationView;
    private DownloadTask downloadTask;
    private String urlStr;
    private int versionCode;

    private static final String LOG_TAG = UpdateServiceV2.class.getSimpleName();


    /**
     * Only the context passed on the first call is handed to DefaultUpdateService. Later calls
     * return the same object and ignore their context.
     */
    private static UpdateService updateService(Context ctx) {
        if (_updateService == null) {
            _updateService = new DefaultUpdateService(ctx);
        }
        return _updateService;
    }

    /**
     * 升级服务的开始
     *
     * @param ctx         上下文
     * @param urlStr      APK安装包的URL
     * @param versionCode 版本号
     */
    public static void serviceStart(Context ctx, String urlStr, int versionCode) {
        serviceStart(ctx, urlStr, versionCode, false);
    }

    /**
     * A null URL returns before any intent is sent. With restart true the intent carries
     * ACTION_RESTART, which makes start run silently.
     */
    public static void serviceStart(Context ctx, String urlStr, int versionCode, boolean restart) {
        if (urlStr == null) {
            return;
        }
        ctx.getFilesDir();
        Intent intent = new Intent(ctx, UpdateServiceV2.class);
        intent.setAction(restart ? ACTION_RESTART : ACTION_START);
        intent.putExtra("url", urlStr);
        intent.putExtra("versioncode", versionCode);
        ctx.startService(intent);
    }

    /**
     * 停止升级服务
     *
     * @param ctx 上下文
     */
    public static void serviceStop(Context ctx) {
        Intent intent = new Intent(ctx, UpdateServiceV2.class);
        intent.setAction(ACTION_STOP);
        ctx.startService(intent);
    }

    /**
     * commit writes synchronously, so isUpdateApkOK returns false as soon as this returns. The
     * shared UpdateService is reset afterwards.
     */
    public static void reset(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(), 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("updatedversion");
        editor.remove("updateservicev2_updatefileok");
        editor.commit();
        updateService(ctx).reset();
    }

    /**
     * Example: if the stored version is 5, asking for 5 returns the success flag, while asking for
     * 6 returns false. A missing version reads as 0.
     */
    public static boolean isUpdateApkOK(Context ctx, int newVersionCode) {
        SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(), 0);
        int version = pref.getInt("updatedversion", 0);
        if (version == newVersionCode) {
            return pref.getBoolean("updateservicev2_updatefileok", false);
        }
        return false;
    }

    /**
     * 提供跳转到安装升级安装包的方法
     *
     * @param ctx 上下文
     * @return 安装包存在并已跳转时为true
     */
    public static boolean gotoInstall(Context ctx) {
        // A null file means no package is available, so reset clears the stored version and flag
        // before returning false.
        File file = updateService(ctx).updateApk();
        if (file == null) {
            reset(ctx);
            return false;
        }
        gotoInstall(ctx, file);
        return true;
    }

    /**
     * Opens the system package installer on a file URI with the APK MIME type.
     */
    public static void gotoInstall(Context ctx, File file) {
        Intent intent = new Intent();

        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // 设置新的task的栈空间。这个必须配置，因为service并不是运行在activity的context体系中。
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is handled the same way as ACTION_STOP.
        if (intent == null || ACTION_STOP.equals(intent.getAction())) {
            stop();
        } else if (ACTION_START.equals(intent.getAction())) {
            urlStr = intent.getStringExtra("url");
            versionCode = intent.getIntExtra("versioncode", 0);
            start(false);

        } else if (ACTION_RESTART.equals(intent.getAction())) {
            urlStr = intent.getStringExtra("url");
            versionCode = intent.getIntExtra("versioncode", 0);
            start(true);

        } else if (ACTION_EXIST.equals(intent.getAction())) {
            // This instance may never have received onDownloadStart, so the manager is fetched
            // here if it is missing.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            notificationManager.cancel(R.layout.download_notification_layout);
            // downloadTask is set only by onDownloadExist. Without it, the static gotoInstall asks
            // the shared UpdateService for the package instead.
            if (downloadTask != null) {
                gotoInstall(this, downloadTask.completeFile());
            } else {
                gotoInstall(this);
            }
        }

        // Tells the system not to recreate the service after killing it unless intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Any running download is stopped for this handler before a new one starts. Silent mode is
     * chosen when restart is true or the stored version matches the requested one. Example: stored
     * 7 and requested 7 gives silent. Stored 6 and requested 7 gives not silent, and 7 is then
     * stored. The version is written only after start, so the comparison always sees the previous
     * value.
     */
    private void start(boolean restart) {
        if (_updateService == null) {
            _updateService = new DefaultUpdateService(UpdateServiceV2.this);
        } else {
            _updateService.stop(UpdateServiceV2.this);
        }
        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean isSilent = false;
        if (restart || pref.getInt("updatedversion", 0) == versionCode) {
            isSilent = true;
        }
        _updateService.start(urlStr, this, isSilent, versionCode);
        pref.edit().putInt("updatedversion", versionCode).commit();
    }

    /**
     * The manager is null if no download callback has run on this instance yet.
     */
    private void stop() {
        if (_updateService != null) {
            _updateService.stop(UpdateServiceV2.this);
        }
        // 下载尚未开始时通知管理器还未创建
        if (notificationManager != null) {
            notificationManager.cancel(R.layout.download_notification_layout);
        }
        stopSelf();
    }

    // 当执行正在下载的时候，点击中断
    private Notification createNotificationForWaiting() {
        // Tapping this notification sends ACTION_STOP, which ends the download and the service.
        Intent intent = new Intent(this, UpdateServiceV2.class);
        intent.setAction(ACTION_STOP);
        PendingIntent contentIntent = PendingIntent.getService(this, 0, intent, 0);

        // Uses indeterminate progress and is ongoing, so the user cannot swipe it away.
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("软件更新")
                .setContentText("正在准备下载（点击取消）")
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setTicker("准备下载")
                .setContentIntent(contentIntent)
                .build();
    }

    // 当执行正在下载的时候，进度百分比
    private Notification createNotificationForDownloading(int percent) {
        Intent intent = new Intent(this, UpdateServiceV2.class);
        intent.setAction(ACTION_STOP);
        PendingIntent contentIntent = PendingIntent.getService(this, 0, intent, 0);

        // Progress is drawn out of 100, so percent is expected to be between 0 and 100.
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("软件更新")
                .setContentText("正在下载（点击取消）")
                .setProgress(100, percent, false)
                .setContentInfo(percent + "%")
                .setOngoing(true)
                .setTicker("准备下载")
                .setContentIntent(contentIntent)
                .build();
    }

    // 失败通知
    private Notification createNotificationForDownloadFailed(String reason) {
        // Carries the URL and version so that ACTION_RESTART calls start(true) with the same
        // values and runs silently.
        Intent intent = new Intent(this, UpdateServiceV2.class);
        intent.putExtra("url", urlStr);
        intent.putExtra("versioncode", versionCode);
        intent.setAction(ACTION_RESTART);
        PendingIntent contentIntent = PendingIntent.getService(this, 0, intent, 0);

        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("软件更新")
                .setContentText(reason + "！（点击重新开始）")
                .setTicker("更新失败")
                .setContentIntent(contentIntent)
                .build();
    }

    @Override
    public void onDownloadStart(DownloadTask downloadTask) {
        // The callbacks after this one use notificationManager without a null check. They rely on
        // this method, or on an ACTION_EXIST intent, having set it first.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (notificationView == null) {
            notificationView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        }

        // Each notification uses the same id, so cancel followed by notify replaces whatever was
        // shown before.
        notificationManager.cancel(R.layout.download_notification_layout);
        notificationManager.notify(R.layout.download_notification_layout, createNotificationForWaiting());
    }

    @Override
    public void onDownloading(DownloadTask downloadTask, int progress) {
        // Called repeatedly during the download, and each call replaces the notification with the
        // new percentage.
        notificationManager.notify(R.layout.download_notification_layout, createNotificationForDownloading(progress));
        Log.i(LOG_TAG, "onDownloading.." + progress + "%");
    }

    @Override
    public void onDownloadSuccess(DownloadTask downloadTask) {
        // Removes the progress notification and opens the installer, then records success so that
        // isUpdateApkOK can return true for this version.
        notificationManager.cancel(R.layout.download_notification_layout);
        gotoInstall(this, downloadTask.completeFile());

        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putBoolean("updateservicev2_updatefileok", true).commit();

        Log.i(LOG_TAG, "onDownloadSuccess");
    }

    @Override
    public void onDownloadFailed(DownloadTask downloadTask, String reason) {
        // Shows a tap-to-retry notification in place of the progress one. reset then removes the
        // stored version, so the next plain start for the same version compares against 0 and runs
        // with silent mode off.
        notificationManager.cancel(R.layout.download_notification_layout);
        notificationManager.notify(R.layout.download_notification_layout, createNotificationForDownloadFailed(reason));

        reset(this);
        Log.i(LOG_TAG, "onDownloadFailed: " + downloadTask.url() + ", reason: " + reason);
    }

    @Override
    public void onDownloadCancel(DownloadTask downloadTask) {
        // A cancelled download only removes the notification and leaves the stored preferences
        // unchanged.
        notificationManager.cancel(R.layout.download_notification_layout);
    }

    @Override
    public void onDownloadExist(DownloadTask downloadTask) {
        // Keeps the task so that a tap on the ACTION_EXIST notification can install its
        // completeFile. reset clears the stored version and flag.
        notificationManager.cancel(R.layout.download_notification_layout);
        notificationManager.notify(R.layout.download_notification_layout, onDownloadExist());
        this.downloadTask = downloadTask;
        reset(this);
    }

    /**
     * Builds the tap-to-install notification. Its intent returns to onStartCommand with
     * ACTION_EXIST.
     */
    public Notification onDownloadExist() {
        Intent intent = new Intent(this, UpdateServiceV2.class);
        intent.putExtra("url", urlStr);
        intent.putExtra("versioncode", versionCode);
        intent.setAction(ACTION_EXIST);
        PendingIntent contentIntent = PendingIntent.getService(this, 0, intent, 0);

        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("软件更新")
                .setContentText("下载成功(点击安装)")
                .setTicker("下载成功")
                .setContentIntent(contentIntent)
                .build();
    }

}
