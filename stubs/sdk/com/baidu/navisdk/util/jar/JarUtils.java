package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the navigation SDK's resource access: its resources are the app's, taken from the Activity that inflates. */
public class JarUtils {
	private static Resources resources;

	public static View inflate(Activity activity, int id, ViewGroup root) {
		resources = activity.getResources();
		return LayoutInflater.from(activity).inflate(id, root);
	}

	public static Resources getResources() {
		return resources;
	}
}
