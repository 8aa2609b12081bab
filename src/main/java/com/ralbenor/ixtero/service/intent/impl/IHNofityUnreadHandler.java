/*
 * Plays the chosen prompt sound and vibrates when new messages arrive, each according to the saved
 * "SMS_Notifier" settings, then broadcasts the total unread count to the message tab.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

import selsalin.ixtero.api.IxteRoClient;

/**
 * 新消息提醒Handler：按消息提醒设置（SMS_Notifier: AUDIO、PROMPT、VIBRATION）响铃、振动，
 * 并把未读数通知主界面
 */
public class IHNofityUnreadHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		IxteRoConnectionService service = _intent.getConnServiceContext();
		// Settings are stored as strings, and an absent key counts as "true", so sound and
		// vibration are on by default.
		SharedPreferences smsNotifier = service.getSharedPreferences("SMS_Notifier", Context.MODE_PRIVATE);
		if ("true".equals(smsNotifier.getString("AUDIO", "true"))) {
			// With no prompt chosen, prompt "1" is played.
			service.getMusicPlayer().play(smsNotifier.getString("PROMPT", "1"));
		}
		if ("true".equals(smsNotifier.getString("VIBRATION", "true"))) {
			Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// A fixed 300 ms vibration; skipped when the system returns no vibrator.
				vibrator.vibrate(300);
			}
		}
		Intent unreadintent = new Intent("com.ralbenor.ixtero.androidim.MESSAGETAB_UPDATE");
		unreadintent.putExtra("unreadmessagesessions", IxteRoClient.getUnreadMessageCount());
		// iftotal tells receivers that the count is the overall total, not a per-conversation
		// figure.
		unreadintent.putExtra("iftotal", true);
		service.sendBroadcast(unreadintent);
	}
}
