/*
 * Posts and cancels a single ongoing notification that opens a given activity when tapped.
 * showNotification fills a plain Notification's icon, flags and light fields, then rebuilds it
 * through Notification.Builder.recoverBuilder to add the title, text and tap intent. Both methods
 * use id 0, so each new show replaces the last one and removeNotification clears it. The last
 * title and message are kept in static fields shared by all calls.
 */
package com.ralbenor.ixtero.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralbenor.ixtero.R;

public class NotificationShow {

	/**
	 * Overwritten on every showNotification call and only read inside it.
	 */
	private static String InformTitle;// 通知栏消息提醒
	private static String notificationMessage;

	/**
	 * 
	 * 启动通知
	 * 
	 * @param context
	 *            应用的上下文
	 * @param title
	 *            通知标题（下拉通知栏显示的标题）
	 * @param message
	 *            通知的解释（下拉通知栏显示的解释）
	 * @param cls
	 *            点击通知要启动的activity
	 */
	public static void showNotification(Context context, CharSequence title,
			CharSequence message, Class<?> cls) {
		NotificationManager notificationmanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 生成notification
		Notification notification = new Notification();
		// 根据是否有消息内容选择图标
		if (TextUtils.isEmpty(message)) {
			notification.icon = R.drawable.ic_launcher;
		} else {
			notification.icon = R.drawable.ic_outboard_motor;
		}
		notification.flags |= Notification.FLAG_ONGOING_EVENT; // 作为正在进行的事件显示
		// Together with FLAG_ONGOING_EVENT, this keeps the notification up until
		// removeNotification cancels id 0.
		notification.flags |= Notification.FLAG_NO_CLEAR; // 保持后台运行，不让用户在通知栏清除
		notification.flags |= Notification.FLAG_SHOW_LIGHTS; // 显示灯光量

		notification.defaults = Notification.DEFAULT_LIGHTS; // 使用默认的灯光效果
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间，毫秒
		// A null or empty title falls back to the app name; an empty message falls back to the
		// runbackgroud string.
		if (!TextUtils.isEmpty(title))
			InformTitle = title.toString();
		else
			InformTitle = context.getResources().getString(R.string.app_name);
		if (!TextUtils.isEmpty(message))
			notificationMessage = message.toString();
		else
			notificationMessage = context.getString(R.string.runbackgroud);
		// 设置通知的事件消息
		CharSequence contentTitle = InformTitle; // 通知栏标题
		CharSequence contentText = notificationMessage; // 通知栏内容

		Intent notificationIntent = new Intent(context, cls); // 点击该通知后要跳转的Activity

		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		// recoverBuilder, available from API 24, starts from the fields set above, and build
		// returns a new Notification that replaces the local one.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentItent).build();
		// 把Notification传递给NotificationManager
		notificationmanager.notify(0, notification);
	}

	/**
	 * 
	 * 删除通知（本apk开启的通知）
	 * 
	 */
	public static void removeNotification(Context context) {
		NotificationManager notificationmanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.cancel(0);//取消上面指定的notify
	}

}
