package com.yixia.camera.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for the VCamera SDK's device helpers.
 */
public class DeviceUtils {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isSupportCameraLedFlash(PackageManager pm) {
		return pm != null && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
}
