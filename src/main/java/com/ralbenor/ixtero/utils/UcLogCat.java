/*
 * Wraps android.util.Log behind one static switch that starts false: d, i and v print only after
 * setDebugMode(true), while both e overloads always print, the second also passing a Throwable
 * through.
 */
package com.ralbenor.ixtero.utils;

import android.util.Log;

/**
 * 日志打印：d/i/v 只在调试模式下输出，e 总是输出
 */
public class UcLogCat {
	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void d(String tag, String msg) {
		if (debugMode) {
			// Appending "" turns a null msg into the text "null", so Log always gets a string.
			Log.d(tag, msg + "");
		}
	}

	public static void i(String tag, String msg) {
		if (debugMode) {
			Log.i(tag, msg + "");
		}
	}

	public static void v(String tag, String msg) {
		if (debugMode) {
			Log.v(tag, msg + "");
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg + "");
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg + "", tr);
	}
}
