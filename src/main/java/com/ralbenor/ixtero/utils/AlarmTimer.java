/*
 * Schedules a broadcast of an action, limited to this package, after a delay on the
 * elapsed-realtime clock, waking the device, once or at a fixed interval.
 */
package com.ralbenor.ixtero.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时发送广播
 */
public class AlarmTimer {

	/**
	 * delay 毫秒后发送 action 广播；repeat 为 true 时此后每隔 delay 毫秒再发送
	 */
	public static void timeAlarm(Context context, String action, long delay, boolean repeat) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		// Request code 0 and the same action give a matching PendingIntent on every call, so
		// AlarmManager replaces an earlier alarm for that action instead of adding one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long triggerAt = SystemClock.elapsedRealtime() + delay;
		if (repeat) {
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, delay, sender);
		} else {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, sender);
		}
	}
}
