package com.yixia.camera.demo.utils;

import android.content.Context;

/**
 * Stand-in for the VCamera demo app's unit conversion.
 */
public class ConvertToUtils {
	public static int dipToPX(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
