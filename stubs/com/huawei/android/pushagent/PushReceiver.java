package com.huawei.android.pushagent;

/**
 * Stand-in for the Huawei push SDK (not served): only the kinds of push event that the app's
 * receiver (com.ralbenor.extend.util.HwPushReceiver) tells apart. See api.PushEventReceiver.
 */
public class PushReceiver {

	/** What happened to a push: its notification was opened, a button on it was clicked, or a plugin reported. */
	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
	}
}
