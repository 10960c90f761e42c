// Stand-in for ShareSDK (sharing and sign-in SDK): hands out the platforms; the device's signed-in
// account (one for all platforms) is a setting of the stand-in kept in the device's preferences.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	static final String PREFS = "sharesdk_stand_in";

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}

	/** The account signed in on the device (default "user"); null or "": the user cancels every sign-in. */
	public static void setDeviceUser(Context context, String account) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("user", account == null ? "" : account).apply();
	}
}
