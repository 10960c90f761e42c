package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server paths of sign-up and sign-in: the session's user information, registration by
 * phone and code, and sign-in with another platform's account ("oauth" table: LoginType, UId, UserId),
 * answered with code 201 while no account is bound to it, and bound to a phone by code.
 */
class LoginRoutes {
	static void register(final OfferServer s) {
		s.route("registerbyvcode", r -> {
			JSONObject user = newUser(s, r);
			AccountRoutes.setPassword(user, r.arg("Password"));
			AccountRoutes.free(s, "MobileNumber", r.arg("MobileNumber"), null);
			AccountRoutes.check(s, r.arg("MobileNumber"), r.arg("VerifyCode"));
			s.table("users").put(user);
			return signedIn(s, user);
		});
		s.route("oauthvalidation", r -> {
			JSONObject user = s.findUser("UserId", binding(s, r).optString("UserId", null));
			if (user == null) {
				throw new OfferServer.Fail(201, "该账号尚未绑定手机号");
			}
			return signedIn(s, user);
		});
		s.route("oauthbinding", r -> {
			JSONObject bound = binding(s, r);
			if (bound.has("UserId")) {
				throw new OfferServer.Fail(-1, "该账号已绑定手机号");
			}
			AccountRoutes.check(s, r.arg("MobileNumber"), r.arg("VerifyCode"));
			JSONObject user = s.findUser("MobileNumber", r.arg("MobileNumber"));
			if (user == null) {
				user = newUser(s, r);
				s.table("users").put(user);
			}
			s.table("oauth").put(bound.put("UserId", user.optString("UserId")));
			return signedIn(s, user);
		});
	}

	/** The binding of the request's platform account (LoginType, UId), an unsaved one if none. */
	private static JSONObject binding(OfferServer s, OfferServer.Request r) throws Exception {
		String type = r.arg("LoginType", ""), uid = r.arg("UId", "");
		if (r.arg("Token", "").isEmpty() || uid.isEmpty()) {
			throw new OfferServer.Fail(-1, "授权信息无效");
		}
		JSONArray oauth = s.table("oauth");
		for (int i = 0; i < oauth.length(); i++) {
			JSONObject row = oauth.getJSONObject(i);
			if (row.optString("LoginType").equals(type) && row.optString("UId").equals(uid)) {
				return row;
			}
		}
		return new JSONObject().put("LoginType", type).put("UId", uid);
	}

	/** A new account with the request's phone (no password: it signs in only through its binding). */
	private static JSONObject newUser(OfferServer s, OfferServer.Request r) throws Exception {
		JSONArray users = s.table("users");
		return new JSONObject().put("UserId", String.valueOf(OfferServer.nextId(users, "UserId")))
				.put("UserInformationID", OfferServer.nextId(users, "UserInformationID"))
				.put("MobileNumber", r.arg("MobileNumber")).put("EmailAddress", "").put("DisplayName", "")
				.put("NickName", "").put("PersonInfoState", false).put("RegisterFrom", r.arg("RegisterFrom", ""))
				.put("RegisterCity", r.arg("RegisterCity", ""));
	}

	private static JSONObject signedIn(OfferServer s, JSONObject user) throws Exception {
		return OfferServer.ok(new JSONObject().put("SessionId", s.openSession(user))
				.put("UserId", user.optString("UserId")).put("PersonInfoState", user.optBoolean("PersonInfoState")));
	}
}
