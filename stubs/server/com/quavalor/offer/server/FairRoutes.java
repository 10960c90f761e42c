package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server paths of the job fairs (lists by city, type and status, a fair's detail and jobs),
 * the user's interview and offer notices (list, detail, accept or refuse) and the app's config.
 */
class FairRoutes {
	private static final String[] STATES = { "正在进行", "即将开始", "已结束" };

	static void register(final OfferServer s) {
		s.route("getalljobfairs", r -> {
			JSONArray fairs = s.table("jobfairs"), found = new JSONArray();
			for (int i = 0; i < fairs.length(); i++) {
				JSONObject f = fairs.getJSONObject(i);
				if (f.getString("CityCode").equals(r.arg("citycode")) && f.getInt("JobFairType") == r.intArg("jobfairtype")
						&& f.getInt("StatusCode") == r.intArg("statuscode")) {
					found.put(fair(s, f));
				}
			}
			int size = r.intArg("pagesize");
			return OfferServer.ok(page(found, r.intArg("pagenum"), size, "JobList").put("ToTalPage", (found.length() + size - 1) / size));
		});
		s.route("getjobfairsbyid", r -> {
			JSONObject f = OfferServer.find(s.table("jobfairs"), "JobFairID", r.arg("jobfairid"));
			if (f == null) {
				throw new OfferServer.Fail(-1, "该招聘会不存在");
			}
			JSONObject detail = fair(s, f).put("JobFairId", f.getInt("JobFairID")).put("JobList", jobs(s, f.getInt("JobFairID")));
			JSONArray companies = new JSONArray();
			for (int i = 0; i < detail.getJSONArray("JobList").length(); i++) {
				JSONObject job = detail.getJSONArray("JobList").getJSONObject(i);
				if (OfferServer.find(companies, "CompanyId", job.getString("CompanyID")) == null) {
					companies.put(new JSONObject().put("CompanyId", job.getInt("CompanyID"))
							.put("CompanyName", job.getString("CompanyName")).put("CompanyPreview2", ""));
				}
			}
			return OfferServer.ok(detail.put("CompanyList", companies));
		});
		s.route("getalljobforfairs", r -> OfferServer.ok(page(jobs(s, r.intArg("JobFairId")), r.intArg("pagenum"), r.intArg("pagesize"), "JobList")));
		s.route("getinterviewlist", r -> OfferServer.ok(page(mine(s, "interviews", r), r.intArg("pagenum"), r.intArg("pagesize"), "InterviewList")));
		s.route("GetOfferNoticeList", r -> OfferServer.ok(page(mine(s, "offers", r), r.intArg("pagenum"), r.intArg("pagesize"), "OfferList")));
		s.route("getinterviewdetail", r -> OfferServer.ok(notice(s, r, "interviewnoticeid").put("IsView", true)));
		s.route("confirminterview", r -> {
			notice(s, r, "InterviewNoticeId").put("Status", r.intArg("IsAccept") == 1 ? "已同意" : "已拒绝");
			return OfferServer.ok(true);
		});
		s.route("get_config", r -> OfferServer.ok(s.data.getJSONObject("config")));
	}

	/** A fair as the lists show it: its state's text and its number of jobs. */
	private static JSONObject fair(OfferServer s, JSONObject f) throws Exception {
		return new JSONObject(f.toString()).put("State", STATES[f.getInt("StatusCode")])
				.put("JobCount", jobs(s, f.getInt("JobFairID")).length()).put("CompanyPreview2", f.optString("CompanyPreview2"));
	}

	/** The jobs of a fair, each with its company's name. */
	private static JSONArray jobs(OfferServer s, int fairId) throws Exception {
		JSONArray all = s.table("fairjobs"), found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject job = all.getJSONObject(i);
			if (job.getInt("JobFairID") == fairId) {
				JSONObject company = OfferServer.find(s.table("companies"), "CompanyID", job.getString("CompanyID"));
				found.put(new JSONObject(job.toString()).put("CompanyName", company.getString("CompanyName"))
						.put("IsJobFaire", true).put("IsApply", false).put("IsStore", false));
			}
		}
		return found;
	}

	/** The rows of a table that belong to the request's user. */
	private static JSONArray mine(OfferServer s, String table, OfferServer.Request r) throws Exception {
		String userId = r.user().getString("UserId");
		JSONArray all = s.table(table), found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("UserId").equals(userId)) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}

	/** The user's interview notice named by the argument. */
	private static JSONObject notice(OfferServer s, OfferServer.Request r, String arg) throws Exception {
		JSONObject n = OfferServer.find(mine(s, "interviews", r), "InterviewNoticeId", r.arg(arg));
		if (n == null) {
			throw new OfferServer.Fail(-1, "该面试通知不存在");
		}
		return n;
	}

	/** One page of rows under the key, with the number of rows in all. */
	private static JSONObject page(JSONArray rows, int num, int size, String key) throws Exception {
		JSONArray page = new JSONArray();
		for (int i = (num - 1) * size; i < Math.min(num * size, rows.length()); i++) {
			page.put(rows.get(i));
		}
		return new JSONObject().put(key, page).put("TotalRecordNum", rows.length());
	}
}
