/*
 * Singleton that sends broadcasts and registers receivers through the Context inside an
 * AndroidContextWrapper.
 */
package com.ralbenor.ixtero.core.android;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * 广播的发送和接收者的注册
 */
public class AndroidBroadcastManager {
	private static AndroidBroadcastManager instance = new AndroidBroadcastManager();

	private AndroidBroadcastManager() {
	}

	public static AndroidBroadcastManager getInstance() {
		return instance;
	}

	public void sendBroadcast(AndroidContextWrapper context, AndroidIntentWrapper intent) {
		context.getContext().sendBroadcast(intent.getIntent());
	}

	public void registerReceiver(AndroidContextWrapper context, BroadcastReceiver receiver, IntentFilter filter) {
		// The receiver is registered with no export flag, unlike the not-exported registration in
		// the home screen.
		context.getContext().registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(AndroidContextWrapper context, BroadcastReceiver receiver) {
		// An IllegalArgumentException is swallowed, so unregistering a receiver twice, or one
		// never registered, does nothing.
		try {
			context.getContext().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册过
		}
	}
}
