package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * Stand-in server paths: the resume centre (the user's resumes, their settings, video clips and
 * details) and the user's personal information. A resume is complete once each of its questions has
 * a recorded clip; its video's review state (VideoCheckStatusCode, RVUrl, VideoCharacter) is set on
 * its row by the reviewers.
 */
class ResumeCentreRoutes {
	static void register(final OfferServer s) {
		s.route("getresumelist", r -> {
			JSONObject user = r.userOrNull();
			if (user == null) { // the me tab asks at app start: no resumes rather than -5 (which opens the login screen)
				return OfferServer.ok(new JSONObject().put("ResumeList", new JSONArray()).put("PersonName", "").put("UserPreview", "")
						.put("PersonID", ""));
			}
			JSONArray list = new JSONArray();
			for (JSONObject resume : mine(s, user)) {
				if (!"1".equals(r.arg("needcompleted")) || complete(resume)) {
					JSONObject row = copy(resume, new JSONObject(), "ResumeID", "ResumeName", "LastUpdatedTime", "ShowId",
							"IsPublic", "VideoSnap", "VideoCheckStatusCode", "VideoCharacter", "RVUrl");
					list.put(row.put("IsComplete", complete(resume)).put("RVUrl3", clips(resume).optString("RVUrl3")));
				}
			}
			return OfferServer.ok(new JSONObject().put("ResumeList", list).put("PersonName", user.optString("DisplayName"))
					.put("UserPreview", user.optString("UserPreview")).put("PersonID", user.optInt("UserInformationID")));
		});
		s.route("createresume", r -> {
			JSONObject user = r.user();
			if (r.intArg("PersonId") != user.optInt("UserInformationID")) {
				throw new OfferServer.Fail(-1, "没有该求职者");
			}
			if (mine(s, user).size() >= 3) {
				throw new OfferServer.Fail(-1, "最多只能创建三份简历");
			}
			JSONArray resumes = s.table("resumes");
			JSONObject resume = new JSONObject().put("ResumeID", OfferServer.nextId(resumes, "ResumeID"))
					.put("UserId", user.optString("UserId")).put("ResumeName", r.arg("ResumeName")).put("LastUpdatedTime", now())
					.put("ShowId", 0).put("IsPublic", codes(s, "PublicGCategory").getJSONObject(0).getString("CodeID"))
					.put("VideoCheckStatusCode", "0").put("Questionnaire", new JSONArray(s.table("questionnaire").toString()))
					.put("WorkExperiences", new JSONArray());
			for (String key : new String[] {"VideoSnap", "VideoCharacter", "VideoCheckStatus", "VideoCheckNoPassReason", "RVUrl",
					"JobIndustry", "JobIndustryCode", "JobPost", "JobPostCode"}) {
				resume.put(key, "");
			}
			resumes.put(resume);
			return OfferServer.ok(new JSONObject().put("ResumeId", resume.getInt("ResumeID")));
		});
		s.route("getresumeinfobyresumeid", r -> {
			JSONObject resume = ResumeRoutes.resume(s, r, r.arg("resumeid"));
			JSONObject info = info(s, r.user());
			copy(resume, info, "VideoSnap", "JobIndustry", "JobPost", "JobIndustryCode", "JobPostCode", "VideoCheckStatus",
					"VideoCheckNoPassReason", "VideoCheckStatusCode", "RVUrl", "VideoCharacter");
			return OfferServer.ok(info.put("PersonName", info.get("DisplayName"))
					.put("Birthday", info.get("DOB")).put("Mobile", r.user().optString("MobileNumber"))
					.put("WorkList", resume.getJSONArray("WorkExperiences")).put("QuestionnaireList", resume.getJSONArray("Questionnaire"))
					.put("ResumeId", resume.getInt("ResumeID")));
		});
		s.route("SetResumeNameByResumeId", r -> {
			if (r.arg("ResumeName", "").trim().isEmpty()) {
				throw new OfferServer.Fail(-1, "请填写简历名字");
			}
			return OfferServer.ok(ResumeRoutes.resume(s, r, r.arg("ResumeId")).put("ResumeName", r.arg("ResumeName")).getInt("ResumeID"));
		});
		s.route("deleteresumebyresumeid", r -> {
			JSONObject resume = ResumeRoutes.resume(s, r, r.arg("resumeid"));
			remove(s.table("resumes"), resume);
			remove(s.table("shows"), OfferServer.find(s.table("shows"), "ResumeId", resume.optString("ResumeID")));
			return OfferServer.ok(resume.getInt("ResumeID"));
		});
		s.route("RefreshResumeByResumeId", r ->
				OfferServer.ok(ResumeRoutes.resume(s, r, r.arg("resumeid")).put("LastUpdatedTime", now()).getInt("ResumeID")));
		s.route("SetPublicResumeByResumeId", r -> {
			check(s, "PublicGCategory", r.arg("IsPublic"));
			return OfferServer.ok(ResumeRoutes.resume(s, r, r.arg("ResumeId")).put("IsPublic", r.arg("IsPublic")).getInt("ResumeID"));
		});
		s.route("DeleteResumeVideoShow", r -> {
			JSONObject show = OfferServer.find(s.table("shows"), "ShowId", r.arg("ShowId"));
			if (show == null || !show.optString("UserId").equals(r.user().optString("UserId"))) {
				throw new OfferServer.Fail(-1, "没有该视频秀");
			}
			remove(s.table("shows"), show);
			ResumeRoutes.resume(s, r, show.optString("ResumeId")).put("ShowId", 0);
			return OfferServer.ok(show.getInt("ShowId"));
		});
		s.route("GetVcrUrlByResumeId", r -> OfferServer.ok(clips(ResumeRoutes.resume(s, r, r.arg("ResumeId")))));
		s.route("deleteworkexperiencebyworkid", r -> {
			JSONArray works = ResumeRoutes.resume(s, r, r.arg("resumeid")).getJSONArray("WorkExperiences");
			JSONObject work = OfferServer.find(works, "WorkID", r.arg("workid"));
			if (work == null) {
				throw new OfferServer.Fail(-1, "没有该工作经验");
			}
			remove(works, work);
			return OfferServer.ok(work.getInt("WorkID"));
		});
		s.route("getuserinformationbysession", r -> OfferServer.ok(info(s, r.user())));
		s.route("updateuserinformationbysession", r -> {
			JSONObject user = r.user(), entity = new JSONObject(r.arg("Entity"));
			check(s, "GenderCategory", entity.optString("GenderCode"));
			check(s, "EducationCategory", entity.optString("EducationCode"));
			check(s, "WorkExperenceCategory", entity.optString("WorkYearCode"));
			String mail = URLDecoder.decode(entity.optString("EmailAddress"), "UTF-8");
			copy(entity, user, "GenderCode", "DOB", "EducationCode", "Graduated", "WorkYearCode")
					.put("DisplayName", URLDecoder.decode(entity.getString("DisplayName"), "UTF-8"))
					.put("EmailAddress", mail.isEmpty() ? user.optString("EmailAddress") : mail).put("PersonInfoState", true);
			return OfferServer.ok(user.optString("UserId"));
		});
		s.route("uploaddata", r -> {
			JSONObject user = r.user();
			if (!"image".equals(r.arg("type"))) {
				throw new OfferServer.Fail(-1, "不支持的上传类型");
			}
			byte[] image = Base64.getDecoder().decode(r.arg("data", ""));
			JSONArray uploads = s.table("uploads");
			int id = OfferServer.nextId(uploads, "UploadId");
			uploads.put(new JSONObject().put("UploadId", id).put("UserId", user.optString("UserId")));
			user.put("UserPreview", s.keepFile("upload/" + id + ".jpg", image));
			return OfferServer.ok(user.getString("UserPreview"));
		});
	}

	private static List<JSONObject> mine(OfferServer s, JSONObject user) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray resumes = s.table("resumes");
		for (int i = 0; i < resumes.length(); i++) {
			if (resumes.getJSONObject(i).optString("UserId").equals(user.optString("UserId"))) {
				mine.add(resumes.getJSONObject(i));
			}
		}
		return mine;
	}

	/** The addresses of the resume's recorded clips by question: RVUrl1 .. RVUrlN. */
	private static JSONObject clips(JSONObject resume) throws Exception {
		JSONObject urls = new JSONObject(), clips = resume.optJSONObject("Clips");
		for (int n = 1; clips != null && n <= resume.getJSONArray("Questionnaire").length(); n++) {
			if (clips.has(n + ".mp4")) {
				urls.put("RVUrl" + n, "video/" + resume.getInt("ResumeID") + "/" + n + ".mp4");
			}
		}
		return urls;
	}

	private static boolean complete(JSONObject resume) throws Exception {
		return clips(resume).length() == resume.getJSONArray("Questionnaire").length();
	}

	/** The user's personal information with the names of its codes. */
	private static JSONObject info(OfferServer s, JSONObject user) throws Exception {
		JSONObject info = copy(user, new JSONObject(), "DisplayName", "UserPreview", "GenderCode", "EducationCode", "DOB", "WorkYearCode",
				"Graduated", "EmailAddress", "MobileNumber", "NickName", "UserInformationID");
		return info.put("Education", name(s, "EducationCategory", user.optString("EducationCode")))
				.put("WorkYear", name(s, "WorkExperenceCategory", user.optString("WorkYearCode")))
				.put("Gender", name(s, "GenderCategory", user.optString("GenderCode")));
	}

	private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws Exception {
		for (String key : keys) {
			to.put(key, from.opt(key) == null ? "" : from.get(key));
		}
		return to;
	}

	private static JSONArray codes(OfferServer s, String cate) throws Exception {
		return s.data.getJSONObject("codeitems").getJSONArray(cate);
	}

	private static String name(OfferServer s, String cate, String code) throws Exception {
		JSONObject item = OfferServer.find(codes(s, cate), "CodeID", code);
		return item == null ? "" : item.getString("CodeValue");
	}

	/** An unknown code of the category fails. */
	private static void check(OfferServer s, String cate, String code) throws Exception {
		if (OfferServer.find(codes(s, cate), "CodeID", code) == null) {
			throw new OfferServer.Fail(-1, "没有该选项: " + cate + " " + code);
		}
	}

	private static void remove(JSONArray rows, JSONObject row) {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.opt(i) == row) {
				rows.remove(i);
			}
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
