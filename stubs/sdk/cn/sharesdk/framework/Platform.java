// Stand-in for ShareSDK's Platform (a sign-in platform): showUser signs the device's account in at
// once, with a user id and token made from the platform name and that account, kept in its PlatformDb.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	private final Context context;
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Whether single sign-on is off; the stand-in signs in the same way either way. */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * Answers synchronously, on the caller's thread; ShareSDK answers later, from another thread.
	 */
	public void showUser(String account) {
		String user = context.getSharedPreferences(ShareSDK.PREFS, Context.MODE_PRIVATE).getString("user", "user");
		if (user.isEmpty()) {
			listener.onCancel(this, ACTION_USER_INFOR);
			return;
		}
		db.userId = name + "_" + user;
		db.token = UUID.nameUUIDFromBytes((name + "/" + user).getBytes()).toString();
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.userId);
		res.put("nickname", user);
		listener.onComplete(this, ACTION_USER_INFOR, res);
	}
}
