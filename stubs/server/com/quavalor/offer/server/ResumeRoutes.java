package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server paths: code items grouped by type (the industry and function pickers), a
 * resume's work experiences and its job target.
 */
class ResumeRoutes {
	static void register(final OfferServer s) {
		s.route("getcodeitemandtypebytypecate", r -> {
			JSONArray items = s.data.getJSONObject("codeitems").optJSONArray(r.arg("typecate"));
			if (items == null) {
				throw new OfferServer.Fail(-1, "没有该类别: " + r.arg("typecate"));
			}
			Map<String, JSONArray> types = new LinkedHashMap<String, JSONArray>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				types.computeIfAbsent(item.optString("TypeName"), k -> new JSONArray()).put(item);
			}
			JSONArray groups = new JSONArray();
			for (Map.Entry<String, JSONArray> type : types.entrySet()) {
				groups.put(new JSONObject().put("ParentType", type.getKey()).put("CodeItems", type.getValue()));
			}
			return OfferServer.ok(groups);
		});
		s.route("createworkexperience", r -> {
			JSONObject entity = new JSONObject(r.arg("Entity"));
			JSONArray works = resume(s, r, entity.optString("ResumeId")).getJSONArray("WorkExperiences");
			int id = 1;
			JSONArray resumes = s.table("resumes");
			for (int i = 0; i < resumes.length(); i++) {
				id = Math.max(id, OfferServer.nextId(resumes.getJSONObject(i).getJSONArray("WorkExperiences"), "WorkID"));
			}
			works.put(fill(s, new JSONObject().put("WorkID", id), entity));
			return OfferServer.ok(id);
		});
		s.route("updateworkexperiencebyworkid", r -> {
			JSONObject entity = new JSONObject(r.arg("Entity"));
			JSONObject work = OfferServer.find(resume(s, r, entity.optString("ResumeId")).getJSONArray("WorkExperiences"),
					"WorkID", entity.optString("WorkId"));
			if (work == null) {
				throw new OfferServer.Fail(-1, "没有该工作经验");
			}
			fill(s, work, entity);
			return OfferServer.ok(work.getInt("WorkID"));
		});
		s.route("updateresumejobtarget", r -> {
			JSONObject resume = resume(s, r, r.arg("resumeid"));
			// the screens send "" for the side they do not change
			if (!r.arg("jobindustrycode", "").isEmpty()) {
				resume.put("JobIndustryCode", r.arg("jobindustrycode")).put("JobIndustry", r.arg("jobindustry"));
			}
			if (!r.arg("jobpostcode", "").isEmpty()) {
				resume.put("JobPostCode", r.arg("jobpostcode")).put("JobPost", r.arg("jobpost"));
			}
			return OfferServer.ok(resume.getInt("ResumeID"));
		});
	}

	/** The session user's resume with this id. */
	static JSONObject resume(OfferServer s, OfferServer.Request r, String resumeId) throws Exception {
		JSONObject resume = OfferServer.find(s.table("resumes"), "ResumeID", resumeId);
		if (resume == null || !resume.optString("UserId").equals(r.user().optString("UserId"))) {
			throw new OfferServer.Fail(-1, "没有该简历");
		}
		return resume;
	}

	/** Copies the app's entity into a stored work row: texts decoded, industry codes with their names. */
	private static JSONObject fill(OfferServer s, JSONObject work, JSONObject entity) throws Exception {
		for (String key : new String[] {"FromYear", "FromMonth", "ToYear", "ToMonth"}) {
			work.put(key, entity.optString(key));
		}
		for (String key : new String[] {"CompanyName", "Department", "PostName", "WorkDescription"}) {
			work.put(key, URLDecoder.decode(entity.optString(key), "UTF-8"));
		}
		StringBuilder names = new StringBuilder();
		JSONArray industries = s.data.getJSONObject("codeitems").getJSONArray("vocationcategory");
		for (String code : entity.optString("Industry").split(",")) {
			JSONObject industry = OfferServer.find(industries, "CodeID", code);
			if (industry == null) {
				throw new OfferServer.Fail(-1, "没有该行业: " + code);
			}
			names.append(names.length() == 0 ? "" : ",").append(industry.getString("CodeValue"));
		}
		return work.put("IndustryCode", entity.optString("Industry")).put("Industry", names.toString());
	}
}
