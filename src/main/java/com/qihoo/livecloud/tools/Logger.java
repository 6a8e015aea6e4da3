package com.qihoo.livecloud.tools;

import android.util.Log;

/**
 * The SDK's log switch; callers test LOG_ENABLE before logging.
 */
public class Logger {

	/**
	 * Public and mutable, so any caller can turn logging on; e() itself ignores it.
	 */
	public static boolean LOG_ENABLE = false;

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
