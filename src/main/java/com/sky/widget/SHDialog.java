package com.sky.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's progress dialog (one at a time) and its action sheet.
 */
public class SHDialog {
	/**
	 * Only one progress dialog is tracked; showing a new one replaces it.
	 */
	private static ProgressDialog progressDialog;

	public interface DialogItemClickListener {
		void onSelected(String item);
	}

	public static void ShowProgressDiaolg(Context context, String message) {
		// The previous one is closed first, otherwise it would stay on screen with nothing left to
		// close it.
		dismissProgressDiaolg();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message != null ? message : "加载中...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public static void dismissProgressDiaolg() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (RuntimeException e) {
				// its activity is already gone
			}
			// Cleared even when dismiss threw, so the next call does not try it again.
			progressDialog = null;
		}
	}

	/** Shows the items as a list; a tap hands the item's text to the listener. */
	public static Dialog showActionSheet(Context context, String title, final String[] items,
			final DialogItemClickListener listener) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Tapping an item also closes the list; listener must not be null.
						listener.onSelected(items[which]);
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
		return dialog;
	}
}
