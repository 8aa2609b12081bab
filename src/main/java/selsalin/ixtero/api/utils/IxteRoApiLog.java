/*
 * Thin wrapper that writes error-level lines to Android's Log.
 */
package selsalin.ixtero.api.utils;

import android.util.Log;

/**
 * api层的日志输出
 */
public class IxteRoApiLog {

	public static void e(String _tag, String _msg) {
		Log.e(_tag, _msg);
	}
}
