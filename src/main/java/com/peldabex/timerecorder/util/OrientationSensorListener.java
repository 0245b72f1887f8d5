/*
 * Turns each sensor event's x, y and z into a whole-degree device rotation and posts it to the
 * handler, with what set to MSG_ORIENTATION and the degree in arg1, only when the degree differs
 * from the last one posted.
 */
package com.peldabex.timerecorder.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * 重力传感器监听：把手机的转角（0~359 度，0 为竖直向上）发给 handler，
 * 由 ChangeOrientationHandler 切换横竖屏。手机平放时算不出方向，不发消息。
 */
public class OrientationSensorListener implements SensorEventListener {

	private static final int DATA_X = 0;
	private static final int DATA_Y = 1;
	private static final int DATA_Z = 2;

	private Handler rotateHandler;
	// 上次发出的转角，相同时不再重复发送
	private int lastOrientation = -1;

	public OrientationSensorListener(Handler handler) {
		rotateHandler = handler;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		float x = -values[DATA_X];
		float y = -values[DATA_Y];
		float z = -values[DATA_Z];
		// Squared lengths are compared below: an event is skipped when the x-y component is under
		// half of z.
		float magnitude = x * x + y * y;
		// 水平分量太小（接近平放）时方向不可靠
		if (magnitude * 4 < z * z) {
			return;
		}
		// Held upright with values near (0, 9.8, 0), y is -9.8, atan2 gives 90 and the result is
		// 0; values near (9.8, 0, 0) give 180, so -90, which normalises to 270.
		float angle = (float) Math.toDegrees(Math.atan2(-y, x));
		int orientation = 90 - Math.round(angle);
		while (orientation >= 360) {
			orientation -= 360;
		}
		while (orientation < 0) {
			orientation += 360;
		}
		if (orientation != lastOrientation && rotateHandler != null) {
			// With lastOrientation starting at -1, the first reading always posts.
			lastOrientation = orientation;
			rotateHandler.obtainMessage(ChangeOrientationHandler.MSG_ORIENTATION, orientation, 0).sendToTarget();
		}
	}
}
