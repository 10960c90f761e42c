package com.quavalor.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities: tells SHApplication which activity is in front.
 */
public class BaseActivity extends FragmentActivity {
	@Override
	protected void onResume() {
		super.onResume();
		SHApplication.getInstance_2().setCurrentActivity(this);
	}
}
