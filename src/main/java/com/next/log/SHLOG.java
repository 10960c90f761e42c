package com.next.log;

import android.util.Log;

/**
 * Log lines of the app.
 */
public class SHLOG {
	/**
	 * Thin wrappers over android.util.Log, with the same tag and message.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
