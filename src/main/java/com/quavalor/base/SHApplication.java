package com.quavalor.base;

import android.app.Activity;
import android.content.Context;

import com.next.app.StandardApplication;

/**
 * The app's Application: gives its Context to code that has none and knows the activity in front.
 */
public class SHApplication extends StandardApplication {
	private static SHApplication instance;
	private Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set after super, so StandardApplication.getInstance() returns this same object.
		instance = this;
	}

	public static SHApplication getInstance() {
		return instance;
	}

	/**
	 * Null before onCreate.
	 */
	public static Context getContext() {
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
