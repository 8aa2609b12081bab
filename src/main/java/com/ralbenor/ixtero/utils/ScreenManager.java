/*
 * Lazily created singleton keeping opened activities on a static stack.
 */
package com.ralbenor.ixtero.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的 Activity 栈
 */
public class ScreenManager {
	private static Stack<Activity> activityStack;
	private static ScreenManager instance;

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// The stack is created on first push, not with the instance; pushActivity itself is not
		// synchronized.
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}
}
