package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server paths: login, code items, feedback and company blocking.
 */
class CoreRoutes {
	static void register(final OfferServer s) {
		s.route("login", r -> {
			String id = r.identication.optString("LoginId");
			JSONObject user = s.findUser("MobileNumber", id);
			if (user == null) {
				user = s.findUser("EmailAddress", id);
			}
			if (user == null || !user.has("Password") || !user.optString("Password").equals(r.identication.optString("Password"))) {
				throw new OfferServer.Fail(-1, "用户名或密码错误");
			}
			return OfferServer.ok(new JSONObject().put("SessionId", s.openSession(user))
					.put("UserId", user.optString("UserId"))
					.put("PersonInfoState", user.optBoolean("PersonInfoState")));
		});
		s.route("getcodeitembycate", r -> {
			JSONArray items = s.data.getJSONObject("codeitems").optJSONArray(r.arg("cate"));
			if (items == null) {
				throw new OfferServer.Fail(-1, "没有该类别: " + r.arg("cate"));
			}
			return OfferServer.ok(items);
		});
		s.route("sendfeedback", r -> {
			JSONObject user = r.userOrNull();
			JSONArray feedback = s.table("feedback");
			feedback.put(new JSONObject().put("FeedbackId", OfferServer.nextId(feedback, "FeedbackId"))
					.put("UserId", user == null ? "" : user.optString("UserId"))
					.put("Content", r.arg("feedback")).put("Mobile", r.arg("mobile")));
			return OfferServer.ok(feedback.length());
		});
		s.route("GetBlockedCompanyByUserId", r -> {
			String userId = r.user().optString("UserId");
			JSONArray mine = new JSONArray();
			JSONArray blocked = s.table("blocked");
			for (int i = 0; i < blocked.length(); i++) {
				if (blocked.getJSONObject(i).optString("UserId").equals(userId)) {
					mine.put(blocked.getJSONObject(i));
				}
			}
			return OfferServer.ok(mine);
		});
		s.route("GetCompanyByCompanyName", r -> {
			JSONArray found = new JSONArray();
			JSONArray companies = s.table("companies");
			for (int i = 0; i < companies.length(); i++) {
				JSONObject c = companies.getJSONObject(i);
				if (c.optString("CompanyName").contains(r.arg("CompanyName", ""))) {
					found.put(new JSONObject().put("CompanyID", c.optInt("CompanyID"))
							.put("CompanyName", c.optString("CompanyName")));
				}
			}
			return OfferServer.ok(found);
		});
		s.route("CreateBlockedCompanyByUserId", r -> {
			JSONObject user = r.user();
			JSONArray blocked = s.table("blocked");
			JSONObject row = new JSONObject().put("BlockedId", OfferServer.nextId(blocked, "BlockedId"))
					.put("UserId", user.optString("UserId")).put("CompanyName", r.arg("CompanyName"));
			if (r.arg("CompanyID") != null) {
				row.put("CompanyID", r.intArg("CompanyID"));
			}
			blocked.put(row);
			return OfferServer.ok(row.getInt("BlockedId"));
		});
		s.route("DeleteBlockedCompanyById", r -> {
			String userId = r.user().optString("UserId");
			JSONArray blocked = s.table("blocked");
			for (int i = 0; i < blocked.length(); i++) {
				JSONObject row = blocked.getJSONObject(i);
				if (row.optInt("BlockedId") == r.intArg("BlockedId") && row.optString("UserId").equals(userId)) {
					blocked.remove(i);
					return OfferServer.ok(r.intArg("BlockedId"));
				}
			}
			throw new OfferServer.Fail(-1, "没有该屏蔽记录");
		});
	}
}
