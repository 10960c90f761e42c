package com.next.app;

import android.app.Application;

/**
 * The application object, reachable from code that has no Context.
 */
public class StandardApplication extends Application {
	/**
	 * Null until onCreate runs, so getInstance() returns null to code that runs earlier.
	 */
	private static StandardApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static StandardApplication getInstance() {
		return instance;
	}
}
