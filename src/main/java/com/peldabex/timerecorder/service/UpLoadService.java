/*
 * Uploads one file or a list of images over a WebSocket, then submits the related form data,
 * showing progress in a status-bar notification. The static serviceStart overloads pack the
 * content text, file name or image list, file type, receivers, path type and upload type into an
 * Intent. onStartCommand chooses the endpoint from the upload type, file type and current role,
 * then start opens the connection. Once connected, sendData announces the file on a worker thread,
 * and the message listener answers each server reply with file data or the form-data step. Results
 * return through hand: 1 moves to the next image or finishes, 2 updates progress, 4 reports
 * failure.
 */
package com.peldabex.timerecorder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.FilePackageInfo;
import com.peldabex.timerecorder.po.FileUpdateInfo;
import com.peldabex.timerecorder.util.ConstantVar;
import com.peldabex.timerecorder.util.websocket.FileUpload;
import com.peldabex.timerecorder.util.websocket.WebSocketClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 文件上传Service
 */

public class UpLoadService extends Service {
    /**
     * Actions that onStartCommand matches to tell a start request from a stop request; the
     * progress notification's tap intent carries the stop action.
     */
    private static final String ACTION_START = "com.peldabex.timerecorder.service.UpLoadService.STRAT";
    private static final String ACTION_STOP = "com.peldabex.timerecorder.service.UpLoadService.STOP";
    //保存在根目录文件
    public static final int PATHTYPE_ROOT = 1;
    //保存在非根目录文件
    public static final int PATHTYPE_NOROOT = 2;
    //上传文件请求地址
    private static String url;
    /**
     * Static, so it outlives the instance; start replaces it on every start with a new FileUpload
     * built from the url and titleContent current at that moment.
     */
    private static FileUpload fileUpload;
    /**
     * Connection handed back by the connect callback in start; sendData's worker thread reads it,
     * so sendData must not run before that callback has stored it.
     */
    private WebSocketClient client = null;
    /**
     * Count of package replies with status 1 for the current file; reset to 0 at each sendData run
     * and compared with fileUpdateInfo.getPages() to spot the last package.
     */
    private int pageindex;
    private Gson gson = new Gson();
    /**
     * Server reply parsed in uploadFileListen; every later package send and form-data call for the
     * same file is passed this object.
     */
    private FileUpdateInfo fileUpdateInfo;
    //本地存储路径
    private String fileName;
    //标题内容
    private String titleContent;
    //收信人
    private String recievers;
    //文件大小
    private int size;
    /**
     * Text of size, the file length in whole KB, shown as the total in the progress notification;
     * a 250,000-byte file gives size 244 and "244".
     */
    private String sizeString;
    //上传类型
    private int upType;
    //存储路径类型
    private int pathType;
    //文件类型 0(默认) 表示图文
    private int fileType;
    /**
     * Fetched lazily in start and reused by the handler, which posts progress, success and failure
     * all under the id R.layout.builder.
     */
    private NotificationManager notificationManager;
    /**
     * Kept between progress updates so each update changes only the text, info and bar rather than
     * rebuilding the notification.
     */
    private NotificationCompat.Builder builder;
    /**
     * Paths for multi-image uploads, with index selecting the one being sent; onStartCommand
     * replaces it from the intent only for fileType 0.
     */
    private ArrayList<String> fileNameList = new ArrayList<>();
    private DecimalFormat df2 = new DecimalFormat("###.00");
    /**
     * Set only when an image list was read (fileType 0 in either upload type); makes sendData read
     * from fileNameList and the notification name the image number.
     */
    private boolean isPhotoUpLoad = false;
    /**
     * Position in fileNameList of the image being sent; only the handler's code 1 case advances
     * it.
     */
    private int index = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs it, the main thread
     * for a service, so toasts and notifications posted from upload threads run there.
     */
    private Handler hand = new Handler() {
        //处理完成或进度
        public void handleMessage(Message msg) {
            // Codes: 1 means one file finished, 2 carries the bytes sent so far in obj, 4 means
            // failure; other codes are ignored.
            switch (msg.what) {
                //上传完成
                case 1:
                    // Advanced before the test: with three images, finishing image 0 gives index
                    // 1, below size 3, so sendData sends image 1; after image 2 index reaches 3
                    // and the upload completes.
                    index++;
                    if (index < fileNameList.size()) {
                        //上传下一张图片
                        sendData(upType);
                    } else {
                        //上传成功
                        notificationManager.cancel(R.layout.builder);
                        // Cancel then notify under the same id, replacing the ongoing progress
                        // notification with a dismissible success one.
                        notificationManager.notify(R.layout.builder, onUploadComplete());
                        // Ends the service only after the last file is done.
                        UpLoadService.serviceStop(AppData.getContext());
                        Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                //进度更新
                case 2:
                    int current = (Integer) msg.obj;
                    //计算百分比
                    int progress = ((current / 1024) * 100) / size;
                    String currentSizeString = (current / 1024) + "";
                    // Same id as the success and failure notifications, so each update replaces
                    // the previous one.
                    notificationManager.notify(R.layout.builder, createNotificationForUploading(progress, currentSizeString));
                    break;
                //上传失败
                case 4:
                    notificationManager.cancel(R.layout.builder);
                    notificationManager.notify(R.layout.builder, onUploadFailed());
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    UpLoadService.serviceStop(AppData.getContext());
                    break;
            }
        }

    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or the stop action only stops the service; START_NOT_STICKY below means
        // the system does not recreate it after it is killed.
        if (intent == null || ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
        } else if (ACTION_START.equals(intent.getAction())) {
            titleContent = intent.getStringExtra("titleContent");
            fileName = intent.getStringExtra("fileName");
            fileType = intent.getIntExtra("fileType", 0);
            recievers = intent.getStringExtra("recievers");
            //默认上传类型为创建动态
            upType = 1;
            // Read only when present, so callers of the overloads without upType get upType 1, the
            // create path.
            if (intent.hasExtra("upType")) {
                upType = intent.getIntExtra("upType", 0);
            }
            // A missing pathType reads 0, which is not PATHTYPE_ROOT, so sendData resolves the
            // file under external storage.
            pathType = intent.getIntExtra("pathType", 0);
            // Reset on every start so an earlier image upload does not make a later single-file
            // upload read from fileNameList.
            isPhotoUpLoad = false;
            if (upType == 1) {
                // fileType picks the endpoint; CURRENTROLE 1 selects the teacher endpoint, any
                // other role the family one. An unmatched fileType leaves url as the static field
                // already held it.
                switch (fileType) {
                    //图文
                    case 0:
                        if (ConstantVar.CURRENTROLE == 1) {
                            url = "https://api.app-backend.example/photo/TeacherCreate";
                        } else {
                            url = "https://api.app-backend.example/photo/FamilyCreate";
                        }
                        fileNameList = intent.getStringArrayListExtra("fileNameList");
                        isPhotoUpLoad = true;
                        break;
                    //音视频
                    case 2:
                    case 3:
                        if (ConstantVar.CURRENTROLE == 1) {
                            url = "https://api.app-backend.example/media/TeacherCreate";
                        } else {
                            url = "https://api.app-backend.example/media/FamilyCreate";
                        }
                        break;
                    //头像
                    case 4:
                        url = "https://api.app-backend.example/user/mobileSaveHead";
                        break;
                }
                // Called whether or not a case matched, so it uses whatever url is set at this
                // point.
                start(upType);
            } else if (upType == 2) {
                //发布话题
                switch (fileType) {
                    case 0:
                        url = "https://api.app-backend.example/usergroup/PublishTopic";
                        fileNameList = intent.getStringArrayListExtra("fileNameList");
                        isPhotoUpLoad = true;
                        break;
                    case 2:
                        url = "https://api.app-backend.example/usergroup/PublishTopic";
                        break;
                }
                start(upType);
            }
        }
        // The service is not restarted with this intent if the process is killed mid-upload.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns null.
        return null;
    }

    /**
     * 上传文件
     *
     * @param ctx          上下文
     * @param titleContent 内容
     * @param fileName     文件名
     * @param fileType     文件类型
     * @param recievers    收信人
     * @param pathType     路径类型 有根和无根
     */
    public static void serviceStart(Context ctx, String titleContent,
                                    String fileName, int fileType, String recievers, int pathType) {
        ctx.getFilesDir();
        Intent intent = new Intent(ctx, UpLoadService.class);
        intent.setAction(ACTION_START);
        intent.putExtra("fileName", fileName);
        intent.putExtra("titleContent", titleContent);
        intent.putExtra("fileType", fileType);
        intent.putExtra("recievers", recievers);
        // These file-name overloads set pathType, while the image-list overloads leave it unset.
        intent.putExtra("pathType", pathType);
        ctx.startService(intent);
    }

    /**
     * 上传文件，并指定上传类型
     *
     * @param ctx          上下文
     * @param titleContent 内容
     * @param fileName     文件名
     * @param fileType     文件类型
     * @param recievers    收信人
     * @param pathType     路径类型 有根和无根
     * @param upType       上传类型
     */
    public static void serviceStart(Context ctx, String titleContent,
                                    String fileName, int fileType, String recievers, int pathType, int upType) {
        ctx.getFilesDir();
        Intent intent = new Intent(ctx, UpLoadService.class);
        intent.setAction(ACTION_START);
        intent.putExtra("fileName", fileName);
        intent.putExtra("titleContent", titleContent);
        intent.putExtra("fileType", fileType);
        intent.putExtra("recievers", recievers);
        intent.putExtra("pathType", pathType);
        intent.putExtra("upType", upType);
        ctx.startService(intent);
    }

    /**
     * 上传非根目录文件
     *
     * @param ctx          上下文
     * @param titleContent 内容
     * @param fileName     文件名
     * @param fileType     文件类型
     * @param recievers    收信人
     */
    public static void serviceStart(Context ctx, String titleContent,
                                    String fileName, int fileType, String recievers) {
        ctx.getFilesDir();
        Intent intent = new Intent(ctx, UpLoadService.class);
        intent.setAction(ACTION_START);
        intent.putExtra("fileName", fileName);
        intent.putExtra("titleContent", titleContent);
        intent.putExtra("fileType", fileType);
        intent.putExtra("recievers", recievers);
        //路径类型默认为非根路径
        intent.putExtra("pathType", PATHTYPE_NOROOT);
        ctx.startService(intent);
    }

    /**
     * 上传多张图片
     *
     * @param ctx          上下文
     * @param titleContent 内容
     * @param fileNameList 文件集合
     * @param fileType     文件类型
     * @param recievers    收信人
     */
    public static void serviceStart(Context ctx, String titleContent,
                                    ArrayList<String> fileNameList, int fileType, String recievers) {
        ctx.getFilesDir();
        Intent intent = new Intent(ctx, UpLoadService.class);
        intent.setAction(ACTION_START);
        // Neither pathType nor upType is set here, so onStartCommand uses upType 1 and the image
        // list decides the file.
        intent.putStringArrayListExtra("fileNameList", fileNameList);
        intent.putExtra("titleContent", titleContent);
        intent.putExtra("fileType", fileType);
        intent.putExtra("recievers", recievers);
        ctx.startService(intent);
    }

    /**
     * 上传多张图片
     *
     * @param ctx          上下文
     * @param titleContent 内容
     * @param fileNameList 文件集合
     * @param fileType     文件类型
     * @param recievers    收信人
     * @param upType       上传类型
     */
    public static void serviceStart(Context ctx, String titleContent,
                                    ArrayList<String> fileNameList, int fileType, String recievers, int upType) {
        ctx.getFilesDir();
        Intent intent = new Intent(ctx, UpLoadService.class);
        intent.setAction(ACTION_START);
        intent.putStringArrayListExtra("fileNameList", fileNameList);
        intent.putExtra("titleContent", titleContent);
        intent.putExtra("fileType", fileType);
        intent.putExtra("recievers", recievers);
        // Only difference from the previous overload: an explicit upType, for example 2 to publish
        // a topic.
        intent.putExtra("upType", upType);
        ctx.startService(intent);
    }

    /**
     * 经Intent通信，停止Service
     *
     * @param ctx 上下文
     */
    public static void serviceStop(Context ctx) {
        Intent intent = new Intent(ctx, UpLoadService.class);
        intent.setAction(ACTION_STOP);
        // stopService ends the service directly; onStartCommand does not see this intent.
        ctx.stopService(intent);
    }

    /**
     * 单例模式，创建FileUpload
     */
    private static FileUpload fileUpload(Context ctx, String titleContent) {
        // Builds the shared instance from url and titleContent only when none exists yet,
        // otherwise returns the existing one unchanged.
        if (null == fileUpload) {
            fileUpload = new FileUpload(titleContent, url);
        }
        return fileUpload;
    }

    /**
     * 开始上传文件(先初始通讯)
     *
     * @param type 上传类型
     */
    private void start(final int type) {
        // Rebuilt on every start so the connection uses the url just chosen in onStartCommand.
        fileUpload = new FileUpload(titleContent, url);
        if (null == notificationManager) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The callback runs once the socket connects; it stores the client before calling sendData
        // because sendData's thread reads it.
        fileUpload.connectionService("wss://upload.app-backend.example:8000/", new FileUpload.ConnectionCallBack() {
            @Override
            public void sendUpdata(WebSocketClient client) {
                UpLoadService.this.client = client;
                Log.i("", "连接服务器成功");
                sendData(type);
            }
        });
    }

    /**
     * 发送数据(真实的文件上传)
     *
     * @param type 上传类型
     */
    private void sendData(final int type) {

        // File reads and socket sends run off the main thread; results come back through hand.
        // Each call, one per image, starts its own thread.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                // Package counting restarts for each file.
                pageindex = 0;
                // When not connected nothing is sent and no message reaches hand.
                boolean flag = client.isConnected();
                try {
                    if (flag) {
                        File file = null;
                        // Image uploads take the list entry at index; PATHTYPE_ROOT uses fileName
                        // as given; other path types resolve fileName under external storage.
                        if (isPhotoUpLoad) {
                            //多图上传
                            file = new File(fileNameList.get(index));
                        } else {
                            if (pathType == PATHTYPE_ROOT) {
                                //根目录上传的文件
                                file = new File(fileName);
                            } else {
                                //非根
                                File root = Environment.getExternalStorageDirectory();
                                if (new File(root, fileName) != null) {
                                    file = new File(root, fileName);
                                } else {
                                    file = new File(fileName);
                                }
                            }

                        }
                        try {
                            FileInputStream is = new FileInputStream(file);
                            // available() on a freshly opened stream reports the bytes left to
                            // read, the whole file for a regular file; divided by 1024 for KB. An
                            // IOException keeps the previous size.
                            size = is.available() / 1024;
                            sizeString = size + "";
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A missing file throws FileNotFoundException here, caught at the end of
                        // run, which only prints the stack trace.
                        FileInputStream inputStream = new FileInputStream(file);
                        int fileSize = 0;
                        try {
                            fileSize = inputStream.available();
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // #1 becomes the file name, #2 its byte count and #3 the current time in
                        // milliseconds used as file id; a 2,048-byte photo.jpg gives
                        // 'FileName':'photo.jpg','FileSize':2048.
                        String s = "UploadFile {'FileName':'#1','FileSize':#2,'FileID':'#3','OperMode':0,'ActionID':2}";
                        s = s.replace("#1", file.getName())
                                .replace("#2", fileSize + "").replace("#3",
                                        +System.currentTimeMillis() + "");
                        // The anonymous listener below needs an effectively final reference to the
                        // chosen file.
                        final File finalFile = file;
                        // Registered before client.send(s) so the server's reply to the UploadFile
                        // command reaches this listener.
                        fileUpload.setOnMessageListen(titleContent, new FileUpload.MessageListen() {
                            @Override
                            public void uploadPackageListen(String message) {
                                FilePackageInfo pack = gson
                                        .fromJson(message,
                                                FilePackageInfo.class);
                                // Only a reply with status 1 counts as acknowledged; any other
                                // status leaves pageindex as is and sends nothing more.
                                if (pack.getStatus() == 1) {
                                    pageindex++;
                                    // With 3 pages, the first two acknowledgements send packages 1
                                    // and 2 and the third starts the form-data step.
                                    if (pageindex == fileUpdateInfo.getPages()) {
                                        if (fileType == 0) {
                                            //上传完成 发送数据信息  fileName   filePath  obj
                                            if (index < fileNameList.size() - 1) {
                                                //上传临时数据
                                                if (upType == 1) {
                                                    //动态
                                                    fileUpload.beforeUpdataformData(fileUpdateInfo, hand);
                                                } else if (upType == 2) {
                                                    //上传话题
                                                    fileUpload.beforeUpdataformDataForUpGroup(fileUpdateInfo, hand);
                                                }
                                            } else {
                                                if (upType == 1) {
                                                    //动态
                                                    fileUpload.updataformData(fileUpdateInfo, hand, recievers);
                                                } else if (upType == 2) {
                                                    //上传话题
                                                    fileUpload.updataformDataForUpGroup(fileUpdateInfo, hand, recievers);
                                                }
                                            }
                                        } else {
                                            //上传完成 发送数据信息  fileName   filePath  obj
                                            try {
                                                // Non-image types pass fileType; these overloads
                                                // declare InterruptedException, caught below.
                                                if (upType == 1) {
                                                    fileUpload.updataformData(fileUpdateInfo, hand, recievers, fileType);
                                                } else if (upType == 2) {
                                                    fileUpload.updataformDataForUpGroup(fileUpdateInfo, hand, recievers, fileType);
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // 发送文件数据包
                                        fileUpload.packageFileLoad(fileUpdateInfo, finalFile, pageindex, client, hand);
                                    }
                                }
                            }

                            @Override
                            public void uploadFileListen(String message) {
                                // Reply to the UploadFile command; package replies later read
                                // fileUpdateInfo, so it must be set before any of them arrives.
                                fileUpdateInfo = gson.fromJson(message,
                                        FileUpdateInfo.class);
                                // When the reply's page index already equals its page count, the
                                // form-data step runs at once; otherwise fileSendData starts
                                // sending the file.
                                if (fileUpdateInfo.getPages() == fileUpdateInfo.getPageIndex()) {
                                    try {
                                        if (fileType == 0) {
                                            if (index < fileNameList.size() - 1) {
                                                //上传临时数据
                                                if (upType == 1) {
                                                    //动态
                                                    fileUpload.beforeUpdataformData(fileUpdateInfo, hand);
                                                } else if (upType == 2) {
                                                    fileUpload.beforeUpdataformDataForUpGroup(fileUpdateInfo, hand);
                                                }
                                            } else {
                                                //上传完成 发送数据信息  fileName   filePath  obj
                                                if (upType == 1) {
                                                    fileUpload.updataformData(fileUpdateInfo, hand, recievers);
                                                } else if (upType == 2) {
                                                    fileUpload.updataformDataForUpGroup(fileUpdateInfo, hand, recievers);
                                                }
                                            }
                                        } else {
                                            //上传完成 发送数据信息  fileName   filePath  obj
                                            if (upType == 1) {
                                                fileUpload.updataformData(fileUpdateInfo, hand, recievers, fileType);
                                            } else if (upType == 2) {
                                                fileUpload.updataformDataForUpGroup(fileUpdateInfo, hand, recievers, fileType);
                                            }
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // 发送文件数据包
                                    fileUpload.fileSendData(fileUpdateInfo,
                                            finalFile, client, hand);
                                }

                            }
                        });
                        // The rest of this file's upload is driven by the listener's replies.
                        client.send(s);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    //创建status bar中的notification
    private Notification createNotificationForUploading(int progress, String progressSize) {
        // Tapping the progress notification delivers ACTION_STOP to onStartCommand, which stops
        // the service.
        Intent notificationIntent = new Intent(this, UpLoadService.class);
        notificationIntent.setAction(ACTION_STOP);
        PendingIntent contentIntent = PendingIntent.getService(this, 0, notificationIntent, 0);
        String imgForUpLoading = "";
        if (isPhotoUpLoad) {
            // index is 0-based, so the first image shows as 1.
            imgForUpLoading = "正在上传第" + (index + 1) + "张图片";
        } else {
            imgForUpLoading = "正在上传";
        }
        // The first call sets icon, title, tap intent and the ongoing flag; later calls change
        // only text, info and progress, so the first settings remain.
        if (null == builder) {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("文件上传")
                    .setContentText(imgForUpLoading + progressSize + "KB/" + sizeString + "KB")
                    .setProgress(100, progress, false)
                    .setContentInfo(progress + "%")
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .setTicker("文件上传");
        } else {
            builder.setContentText(imgForUpLoading + progressSize + "KB/" + sizeString + "KB")
                    .setContentInfo(progress + "%")
                    .setProgress(100, progress, false);
        }
        return builder.build();
    }

    //上传完成后更改Notification
    public Notification onUploadComplete() {
        // No action is set, so a tap starts the service with an intent that matches neither branch
        // of onStartCommand.
        Intent notificationIntent = new Intent(this, UpLoadService.class);
        PendingIntent contentIntent = PendingIntent.getService(this, 0,
                notificationIntent, 0);
        // A local builder, separate from the progress builder field; auto-cancel removes the
        // notification when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentTitle("文件上传")
                .setContentText("上传成功")
                .setTicker("上传成功")
                .setContentIntent(contentIntent);
        return builder.build();
    }

    //上传失败后更改Notification
    public Notification onUploadFailed() {
        Intent notificationIntent = new Intent(this, UpLoadService.class);
        PendingIntent contentIntent = PendingIntent.getService(this, 0, notificationIntent, 0);
        // Same shape as the success notification, with failure text as title, text and ticker.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentTitle("上传失败")
                .setContentText("上传失败")
                .setTicker("上传失败")
                .setContentIntent(contentIntent);
        return builder.build();
    }
}
