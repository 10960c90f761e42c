/*
 * Helpers for the QQ login flow: one shows a toast on the given activity's UI thread, so it can be
 * called from any thread, and the other closes the progress dialog through SHDialog.
 */
package com.quavalor.offer.tencent;

import android.app.Activity;

import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;

/**
 * desc:QQ登录的提示
 */
public class Util {
	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SHToast.showToast(activity, message);
			}
		});
	}

	public static void dismissDialog() {
		SHDialog.dismissProgressDiaolg();
	}
}
