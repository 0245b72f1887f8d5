/*
 * Builds a camera output Uri for a new JPEG in a fixed folder under external storage, creating the
 * folder when it is missing; the file itself is only named, not created.
 */
package com.peldabex.timerecorder.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照时生成保存照片的路径（外部存储的 /haizi520/ 目录）
 */
public class MediaFileUtil {

	public static final int MEDIA_TYPE_IMAGE = 1;

	/**
	 * 给相机用的输出文件 Uri；type 只支持 MEDIA_TYPE_IMAGE，其他值或目录无法创建时返回 null
	 */
	public static Uri getOutputMediaFileUri(int type) {
		if (type != MEDIA_TYPE_IMAGE) {
			return null;
		}
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "haizi520");
		// mkdirs runs only when the folder is absent.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			return null;
		}
		// 以时间命名，避免重名
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return Uri.fromFile(new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg"));
	}
}
