/*
 * Builds an Intent for a given action and adds typed extras to it. getIntent returns that Intent,
 * already filled, for sending or wrapping in a PendingIntent.
 */
package com.ralbenor.ixtero.core.android;

import android.content.Intent;

import java.io.Serializable;

/**
 * Android Intent 的包装
 */
public class AndroidIntentWrapper {
	private Intent intent;

	public AndroidIntentWrapper(String action) {
		this.intent = new Intent(action);
	}

	public Intent getIntent() {
		return intent;
	}

	public void putExtra(String name, String value) {
		intent.putExtra(name, value);
	}

	public void putExtra(String name, int value) {
		intent.putExtra(name, value);
	}

	public void putExtra(String name, Serializable value) {
		intent.putExtra(name, value);
	}
}
