// Stand-in for the QQ SDK's Tencent: sign-in signs the device's QQ user in at once, with an openid and
// token made from the app id and that user, kept in the app id's QQToken (shared with QQAuth).
// The device's QQ user is a setting of the stand-in kept in the device's preferences.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static final String PREFS = "tencent_stand_in";
	private final QQAuth auth;
	private final String appId;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.auth = QQAuth.createInstance(appId, context);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** The QQ user signed in on the device (default "user"); null or "": the user cancels every sign-in. */
	public static void setDeviceUser(Context context, String nickname) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("user", nickname == null ? "" : nickname).apply();
	}

	public static String getDeviceUser(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", "user");
	}

	public int loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel,
			String installChannel, String businessId) {
		// Calls the listener before returning, unlike the QQ SDK, whose sign-in answers later,
		// after the user acts.
		String user = getDeviceUser(activity);
		if (user.isEmpty()) {
			listener.onCancel();
			return 0;
		}
		QQToken token = auth.getQQToken();
		token.setOpenId(UUID.nameUUIDFromBytes((appId + "/" + user).getBytes()).toString().replace("-", "").toUpperCase());
		token.setAccessToken(UUID.nameUUIDFromBytes((appId + "/" + user + "/" + scope).getBytes()).toString(), "7776000");
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("openid", token.getOpenId())
					.put("access_token", token.getAccessToken()).put("expires_in", "7776000"));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
		return 0;
	}
}
