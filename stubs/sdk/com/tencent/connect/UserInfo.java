// Stand-in for the QQ SDK's UserInfo: the signed-in user's profile; the nickname is the device's QQ
// user (Tencent.setDeviceUser); it has no picture (figureurl_1 is empty).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final Context context;
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.context = context;
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token.getAccessToken() == null) {
			listener.onError(new UiError(100030, "用户未授权", null));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", Tencent.getDeviceUser(context))
					.put("figureurl_1", ""));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
	}
}
