/*
 * Reacts to the system broadcast sent when system dialogs close, reading its "reason" extra. For
 * the home key it sets a static flag, schedules two alarms and posts a notification whose target
 * screen depends on the receiving context's class. For recent apps it only logs, and any other or
 * missing reason does nothing.
 */
package com.ralbenor.ixtero.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbenor.ixtero.IxteRoHomeActivity;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.tools.NotificationShow;
import com.ralbenor.ixtero.ui.preferences.UcServerSetting;

public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
	static final String SYSTEM_REASON = "reason";
	static final String SYSTEM_HOME_KEY = "homekey";// home key
	static final String SYSTEM_RECENT_APPS = "recentapps";
	/**
	 * Set to true on each home-key press; no code here sets it back to false.
	 */
	public static boolean IS_HOMEKEY_PRESSED=false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(SYSTEM_REASON);
			if (reason != null) {
				if (reason.equals(SYSTEM_HOME_KEY)) {
					UcLogCat.i("homekey","UcSTAR后台");
					IS_HOMEKEY_PRESSED=true;
					AlarmTimer.timeAlarm(context, "com.ralbenor.ixtero.action.alarm.time",IIxteRoConstant.ALARMTIME,false);
					// Both alarms use the same action string and differ only in the time constant
					// and the final flag.
					AlarmTimer.timeAlarm(context, "com.ralbenor.ixtero.action.alarm.time",IIxteRoConstant.ALARMBACKGROUNDTIME,true);
					String name = context.getClass().getName().toString();
					// The substring keeps the dot, so a context class "a.b.UcServerSetting" yields
					// ".UcServerSetting", which matches the literal below.
					String ixteRoSetName=name.substring(name.lastIndexOf("."),name.length());
					if(ixteRoSetName.equals(".UcServerSetting")){
						NotificationShow.showNotification(context, "", "", UcServerSetting.class);
					}else{
						NotificationShow.showNotification(context, "", "", IxteRoHomeActivity.class);
					}
				} else if (reason.equals(SYSTEM_RECENT_APPS)) {
					UcLogCat.i("homekey","recentapps");
				}
			}
		}
	}
	
}
