package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/**
 * Stand-in server paths of the account: verify codes sent by SMS or mail (to the "outbox" table, and
 * printed), password reset by code, and changes of phone, mail and password of the logged-in user.
 */
class AccountRoutes {
	private static final Random RANDOM = new Random();

	static void register(final OfferServer s) {
		s.route("getverifycode", r -> send(s, r.arg("MobileNumber")));
		s.route("getmailverifycode", r -> send(s, r.arg("EmailAddress")));
		s.route("changepasswordbyvcode", r -> {
			check(s, r.arg("mobilenumber"), r.arg("verifycode"));
			return setPassword(known(s, "MobileNumber", r.arg("mobilenumber")), r.arg("newpassword"));
		});
		s.route("changepasswordbymailvcode", r -> {
			check(s, r.arg("emailaddress"), r.arg("verifycode"));
			return setPassword(known(s, "EmailAddress", r.arg("emailaddress")), r.arg("newpassword"));
		});
		s.route("validateuser", r -> {
			free(s, "MobileNumber", r.arg("mobile"), null);
			return OfferServer.ok(true);
		});
		s.route("changemobilebymail", r -> {
			JSONObject user = r.user();
			if (!user.optString("EmailAddress").equalsIgnoreCase(r.arg("EmailAddress"))) {
				throw new OfferServer.Fail(-1, "邮箱与账号不符");
			}
			free(s, "MobileNumber", r.arg("MobileNumber"), user);
			check(s, r.arg("MobileNumber"), r.arg("VerifyCode"));
			user.put("MobileNumber", r.arg("MobileNumber"));
			return OfferServer.ok(r.arg("MobileNumber"));
		});
		s.route("changemailbysessionid", r -> {
			JSONObject user = r.user();
			if (!user.optString("EmailAddress").equalsIgnoreCase(r.arg("oldemailaddress"))) {
				throw new OfferServer.Fail(-1, "原邮箱不正确");
			}
			free(s, "EmailAddress", r.arg("emailaddress"), user);
			user.put("EmailAddress", r.arg("emailaddress"));
			return OfferServer.ok(r.arg("emailaddress"));
		});
		s.route("changepassword", r -> {
			JSONObject user = r.user();
			if (!user.optString("Password").equals(r.arg("oldpassword"))) {
				throw new OfferServer.Fail(-1, "原始密码错误");
			}
			return setPassword(user, r.arg("newpassword"));
		});
	}

	/** Makes a code for the number or address and delivers it to the outbox. */
	private static JSONObject send(OfferServer s, String to) throws Exception {
		if (to == null || to.isEmpty()) {
			throw new OfferServer.Fail(-1, "请输入手机号或邮箱");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		String text = "您的验证码是" + code + "，请勿告诉他人。";
		s.table("outbox").put(new JSONObject().put("To", to).put("Code", code).put("Text", text));
		System.out.println("outbox " + to + ": " + text);
		return OfferServer.ok(true);
	}

	/** Uses up the newest code sent to the number or address if it matches, else fails. */
	static void check(OfferServer s, String to, String code) throws Exception {
		JSONArray outbox = s.table("outbox");
		for (int i = outbox.length() - 1; i >= 0; i--) {
			JSONObject sent = outbox.getJSONObject(i);
			if (sent.optString("To").equalsIgnoreCase(to)) {
				if (sent.optBoolean("Used") || !sent.optString("Code").equals(code)) {
					break;
				}
				sent.put("Used", true);
				return;
			}
		}
		throw new OfferServer.Fail(-1, "验证码错误");
	}

	private static JSONObject known(OfferServer s, String key, String value) throws Exception {
		JSONObject user = s.findUser(key, value);
		if (user == null) {
			throw new OfferServer.Fail(-1, "该账号不存在");
		}
		return user;
	}

	/** Fails when another user than me already has this number or address. */
	static void free(OfferServer s, String key, String value, JSONObject me) throws Exception {
		JSONObject other = s.findUser(key, value);
		if (other != null && other != me) {
			throw new OfferServer.Fail(-1, "该账号已被注册");
		}
	}

	static JSONObject setPassword(JSONObject user, String password) throws Exception {
		if (password == null || !password.matches("\\w{6,16}")) {
			throw new OfferServer.Fail(-1, "密码格式有误");
		}
		user.put("Password", password);
		return OfferServer.ok(true);
	}
}
