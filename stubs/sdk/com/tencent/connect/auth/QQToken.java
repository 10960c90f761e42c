// Stand-in for the QQ SDK's QQToken: the signed-in openid and access token of one app id, kept in the
// device's preferences so every QQAuth and Tencent of that app id sees the same session.
package com.tencent.connect.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class QQToken {
	private final SharedPreferences prefs;

	QQToken(String appId, Context context) {
		this.prefs = context.getSharedPreferences("tencent_stand_in_" + appId, Context.MODE_PRIVATE);
	}

	public String getOpenId() {
		return prefs.getString("openid", null);
	}

	public void setOpenId(String openId) {
		prefs.edit().putString("openid", openId).apply();
	}

	public String getAccessToken() {
		return prefs.getString("access_token", null);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		// Ignores expiresIn; unlike the QQ SDK's, never expires.
		prefs.edit().putString("access_token", accessToken).apply();
	}
}
