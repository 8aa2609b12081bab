/*
 * Receives the daemon alarm and the exit broadcast. IxteRoDaemonService registers an instance of
 * this class for OUT_OF_SERVICE, so the same class both revives the services and shuts the daemon
 * down.
 */
package com.ralbenor.extend.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbenor.ixtero.service.IxteRoConnectionService;

/**
 * 守护广播：登录后定时发出的 com.ralbenor.ixtero.action.alarm.time 到来时，启动核心服务和守护服务
 * （已在运行时不重复处理；被系统结束后由此重新启动）；退出程序（OUT_OF_SERVICE，由守护服务注册）时
 * 取消该定时广播并停止守护服务
 */
public class IxteRoDaemonReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("com.ralbenor.ixtero.androidim.OUT_OF_SERVICE".equals(intent.getAction()))
		{
			// AlarmManager.cancel matches by intent equality (action and package here) with
			// request code 0, so this must mirror the PendingIntent used when the alarm was
			// scheduled or the alarm keeps firing.
			Intent alarm = new Intent("com.ralbenor.ixtero.action.alarm.time").setPackage(context.getPackageName());
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 0,
					alarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			context.stopService(new Intent(context, IxteRoDaemonService.class));
			return;
		}
		// Any action other than OUT_OF_SERVICE falls through to starting both services.
		context.startService(new Intent(context, IxteRoConnectionService.class));
		context.startService(new Intent(context, IxteRoDaemonService.class));
	}

}
