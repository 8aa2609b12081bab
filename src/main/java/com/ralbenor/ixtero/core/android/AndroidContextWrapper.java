/*
 * Holds an Android Context so the service classes can reach strings, broadcasts and system
 * services through one type.
 */
package com.ralbenor.ixtero.core.android;

import android.content.Context;

/**
 * Android Context 的包装
 */
public class AndroidContextWrapper {
	private Context context;

	public AndroidContextWrapper(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The format arguments go to Context.getString, so the resource string must have matching
	 * placeholders.
	 */
	public String getString(int resId, Object... formatArgs) {
		return context.getString(resId, formatArgs);
	}
}
