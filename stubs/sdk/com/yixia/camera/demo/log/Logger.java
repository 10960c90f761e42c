package com.yixia.camera.demo.log;

/**
 * Stand-in for the VCamera demo app's log.
 */
public class Logger {
	public static void e(Throwable t) {
		android.util.Log.e("VCamera", "", t);
	}

	public static void e(String msg) {
		android.util.Log.e("VCamera", msg);
	}
}
