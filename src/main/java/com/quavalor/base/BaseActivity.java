package com.quavalor.base;

import android.support.v4.app.FragmentActivity;

import com.sky.widget.SHDialog;

/**
 * Base of the app's activities: tells SHApplication which activity is in front; shows a progress dialog.
 */
public class BaseActivity extends FragmentActivity {
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume; nothing here clears it.
		SHApplication.getInstance().setCurrentActivity(this);
	}

	public void showProgress(String title, String msg) {
		SHDialog.ShowProgressDiaolg(this, msg);
	}

	public void hideProgress() {
		SHDialog.dismissProgressDiaolg();
	}
}
