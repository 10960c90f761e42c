package com.next.net;

import com.next.app.StandardApplication;
import com.next.util.SHEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's identification sent with every request: session, login id, password and device id.
 */
public class SHIdentication {
	public static JSONObject getIdentication() {
		SHEnvironment env = SHEnvironment.getInstance();
		JSONObject json = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a null from a setter leaves that field
			// out.
			json.put("SessionId", env.getSession());
			json.put("LoginId", env.getLoginId());
			json.put("Password", env.getPassword());
			// This is ANDROID_ID, or "" when the system has none.
			json.put("DeviceId", SHEnvironment.getIMEI(StandardApplication.getInstance()));
		} catch (JSONException e) {
			// every value is a String
		}
		// SHPostTaskM sends this object's text as the "identication" argument of every post.
		return json;
	}
}
