package com.peldabex.timerecorder.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.PushData;
import com.peldabex.timerecorder.ui.activity.MainActivity;
import com.peldabex.timerecorder.ui.activity.NotifyActivity;
import com.peldabex.timerecorder.ui.fragment.RightDrawerFragment;
import com.peldabex.timerecorder.util.ConstantVar;
/**
 * 接收推送服务转来的消息：extra "payload" 是PushData的JSON。
 * 正在看的会话直接刷新，其余记入新消息/新动态并发通知（id 1 消息，NotifyActivity打开时取消；id 2 动态）
 */
public class PushReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.peldabex.timerecorder.action.PUSH_DATA";
	public static final String PAYLOAD = "payload";
	private static final int TYPE_MESSAGE = 1;
	private static final int TYPE_TIMELINE = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		PushData pushData = new Gson().fromJson(intent.getStringExtra(PAYLOAD), PushData.class);
		switch (pushData.getType()) {
		case TYPE_MESSAGE:
			// 对方的会话正开着，直接显示
			if (NotifyActivity.recUserID == pushData.getSendUserID()) {
				NotifyActivity.reFreshPush(pushData);
				return;
			}
			record(context, ConstantVar.NEWMESSAGE, pushData);
			MainActivity.changeNotificationState(true);
			RightDrawerFragment.loadpush();
			notify(context, 1, ConstantVar.BYMESSAGE, pushData.getMessage());
			break;
		case TYPE_TIMELINE:
			record(context, ConstantVar.NEWTIMELINE, pushData);
			notify(context, 2, ConstantVar.BYNEWTIMLINE, pushData.getMessage());
			break;
		default:
			break;
		}
	}

	/** 按发送者累计条数，消息列表或动态加载后清空 */
	private void record(Context context, String name, PushData pushData) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		String key = pushData.getSendUserID() + "";
		sp.edit().putInt(key, sp.getInt(key, 0) + 1).commit();
	}

	private void notify(Context context, int id, String by, String text) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(by, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setContentIntent(contentIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}
