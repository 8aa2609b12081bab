package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

/**
 * Stand-in for the Huawei push SDK's receiver base class (the SDK is not served). The push agent
 * (another app on the device) hands its pushes to the app as broadcasts; this receiver turns each
 * into the callback the app overrides, with the broadcast's extras as the Bundle:
 * <ul>
 * <li>ACTION_TOKEN, extra "token" (String): the device's push token, then onToken;</li>
 * <li>ACTION_MESSAGE, extra "msg" (byte[], the pushed text in UTF-8), then onPushMsg;</li>
 * <li>ACTION_EVENT, extra "event" (the name of a PushReceiver.Event), then onEvent.</li>
 * </ul>
 */
public class PushEventReceiver extends BroadcastReceiver {
	public static final String ACTION_TOKEN = "com.huawei.android.pushagent.TOKEN";
	public static final String ACTION_MESSAGE = "com.huawei.android.pushagent.MESSAGE";
	public static final String ACTION_EVENT = "com.huawei.android.pushagent.EVENT";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		if (ACTION_TOKEN.equals(intent.getAction())) {
			onToken(context, extras.getString("token"), extras);
		} else if (ACTION_MESSAGE.equals(intent.getAction()) && extras.getByteArray("msg") != null) {
			onPushMsg(context, extras.getByteArray("msg"), extras);
		} else if (ACTION_EVENT.equals(intent.getAction()) && extras.getString("event") != null) {
			onEvent(context, PushReceiver.Event.valueOf(extras.getString("event")), extras);
		}
	}

	/** The push token of this device has arrived. */
	public void onToken(Context context, String token, Bundle extras) {
	}

	/** A push message has arrived; returns whether the app has dealt with it. */
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	/** Something happened to a push (see PushReceiver.Event). */
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
	}
}
