package com.yixia.camera.util;

/**
 * Stand-in for the VCamera SDK's log.
 */
public class Log {
	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, msg, t);
	}
}
