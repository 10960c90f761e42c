package com.quavalor.base.util;

import android.graphics.Bitmap;

/**
 * Picture conversions.
 */
public class ImageTools {
	/** The picture scaled to width x height. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Aspect ratio is not kept; true smooths the scaled pixels.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
