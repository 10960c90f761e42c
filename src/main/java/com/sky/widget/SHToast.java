package com.sky.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public class SHToast {
	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	/** duration in milliseconds; above two seconds the message stays long. */
	public static void showToast(Context context, String text, int duration) {
		// Only above 2000 is it long: 2000 gives LENGTH_SHORT, 3500 gives LENGTH_LONG.
		Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
