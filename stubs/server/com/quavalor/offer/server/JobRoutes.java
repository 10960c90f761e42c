package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in server paths of the job screens: the area of a position, the job searches (by keyword and
 * codes, nearby, by company), job and company facts, favourites, applications,
 * the match degree of a resume with a job, and the view log. Jobs are "DaysAgo" old when it starts.
 */
class JobRoutes {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register(final OfferServer s) throws Exception {
		JSONArray jobs = s.table("jobs");
		for (int i = 0; i < jobs.length(); i++) {
			JSONObject job = jobs.getJSONObject(i);
			job.put("CreatedTime", LocalDateTime.now().minusDays(job.optInt("DaysAgo")).format(TIME));
		}
		s.route("getareainfo", r -> {
			JSONArray areas = s.table("areas");
			String city = r.arg("cityname", "").replaceAll("市$", "");
			for (int i = 0; i < areas.length(); i++) {
				JSONObject pro = areas.getJSONObject(i);
				if (pro.getString("Parent").equals("provincecategory") && pro.getString("CodeValue").startsWith(r.arg("provincename", "-"))) {
					for (int j = 0; j < areas.length(); j++) {
						JSONObject a = areas.getJSONObject(j);
						if (a.getString("Parent").equals(pro.getString("CodeID")) && a.getString("CodeValue").equals(city)) {
							return area(a);
						}
					}
					if (pro.getString("CodeValue").startsWith(city)) {
						return area(pro);
					}
				}
			}
			throw new OfferServer.Fail(-1, "没有该城市");
		});
		s.route("searchjob", r -> {
			String keyword = URLDecoder.decode(r.arg("KeyWord", ""), "UTF-8");
			String since = LocalDateTime.now().minusDays(empty(r.arg("CreatedTime")) ? 100000 : r.intArg("CreatedTime")).format(TIME);
			String[] codes = { "VocationCode", "JobTypeCode", "PositionTypeCode", "WorkExperenceCode", "EducationCode", "SalaryCode",
					"CompanyScaleCode", "CompanyNatureCode" };
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject job : inCity(s, r.arg("CityCode"))) {
				JSONObject com = company(s, job);
				boolean ok = (job.getString("JobTitle").contains(keyword) || com.getString("CompanyName").contains(keyword))
						&& job.getString("CreatedTime").compareTo(since) >= 0;
				for (String c : codes) {
					String want = r.arg(c), have = job.has(c) ? job.getString(c) : com.getString(c);
					ok &= empty(want) || Arrays.asList(want.split(",")).contains(have);
				}
				if (ok) {
					found.add(job);
				}
			}
			return page(s, r, found, -1, -1);
		});
		s.route("GetNearJob", r -> {
			final double lat = Double.parseDouble(r.arg("PosLat")), lng = Double.parseDouble(r.arg("PosLng"));
			List<JSONObject> found = inCity(s, r.arg("CityCode"));
			found.sort((a, b) -> Double.compare(km(a, lat, lng), km(b, lat, lng)));
			return page(s, r, found, lat, lng);
		});
		s.route("getalljobsbycompanyid", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < jobs.length(); i++) {
				if (jobs.getJSONObject(i).getInt("CompanyID") == r.intArg("CompanyId")) {
					found.add(jobs.getJSONObject(i));
				}
			}
			return page(s, r, found, -1, -1);
		});
		s.route("getfavoritejoblist", r -> page(s, r, mine(s, "favorites", r.user()), -1, -1));
		s.route("getapplyjoblist", r -> page(s, r, mine(s, "applications", r.user()), -1, -1));
		s.route("getjobinfobyjobid", r -> {
			JSONObject job = job(s, r.intArg("companyinterviewjobid")), com = company(s, job);
			return OfferServer.ok(row(s, job, r.userOrNull(), -1, -1).put("CompanyAddress", com.getString("JobAddressDetails"))
					.put("PositionRequirement", job.getString("PositionRequirement")).put("JobResponsibility", job.getString("JobResponsibility"))
					.put("WorkExperence", code(s, "WorkExperenceCategory", job.getString("WorkExperenceCode")))
					.put("CompanyScale", code(s, "CompanyScopeCategory", com.getString("CompanyScaleCode")))
					.put("CompanyNature", code(s, "CompanyNatureCategory", com.getString("CompanyNatureCode")))
					.put("PositionType", code(s, "JobNatureCategory", job.getString("PositionTypeCode")))
					.put("Lat", job.getDouble("Lat")).put("Lng", job.getDouble("Lng"))
					.put("WebUrl", "http://jobs.example/job/" + job.getInt("CompanyInterviewJobID")));
		});
		s.route("getcompanyinforbycompanyid", r -> {
			JSONObject com = OfferServer.find(s.table("companies"), "CompanyID", r.arg("companyid"));
			if (com == null) {
				throw new OfferServer.Fail(-1, "公司不存在");
			}
			return OfferServer.ok(new JSONObject(com.toString()).put("CompanyNature", code(s, "CompanyNatureCategory", com.getString("CompanyNatureCode")))
					.put("CompanyScale", code(s, "CompanyScopeCategory", com.getString("CompanyScaleCode")))
					.put("Vocation", code(s, "vocationcategory", com.getString("VocationCode"))));
		});
		s.route("markfavoritejob", r -> {
			String userId = r.user().getString("UserId");
			int jobId = job(s, r.intArg("jobid")).getInt("CompanyInterviewJobID");
			JSONArray favorites = s.table("favorites");
			int at = mark(favorites, userId, jobId);
			if (r.intArg("mark") == 1 && at < 0) {
				favorites.put(new JSONObject().put("UserId", userId).put("JobId", jobId));
			} else if (r.intArg("mark") == 0 && at >= 0) {
				favorites.remove(at);
			}
			return OfferServer.ok(r.intArg("mark"));
		});
		s.route("applyjob", r -> OfferServer.ok(apply(s, r.user(), r.intArg("ResumeId"), new int[] { r.intArg("CompanyInterviewJobID") })));
		s.route("MultiApplyJob", r -> {
			JSONArray ids = new JSONArray(r.arg("JobIds"));
			int[] jobIds = new int[ids.length()];
			for (int i = 0; i < jobIds.length; i++) {
				jobIds[i] = ids.getJSONObject(i).getInt("CompanyInterviewJobID");
			}
			return OfferServer.ok(apply(s, r.user(), r.intArg("ResumeId"), jobIds));
		});
		s.route("GetResumeMatchingDegree", r -> {
			JSONObject resume = resume(s, r.user(), r.intArg("ResumeId")), job = job(s, r.intArg("JobId"));
			String vocation = company(s, job).getString("VocationCode");
			int degree = 0;
			degree += Arrays.asList(resume.optString("JobIndustryCode").split(",")).contains(vocation) ? 25 : 0;
			degree += Arrays.asList(resume.optString("JobPostCode").split(",")).contains(job.getString("JobTypeCode")) ? 25 : 0;
			degree += resume.optJSONArray("WorkExperiences").toString().contains("\"IndustryCode\":\"" + vocation + "\"") ? 25 : 0;
			degree += job.getString("CityCode").equals(r.arg("CityCode")) ? 25 : 0;
			return OfferServer.ok(degree);
		});
		s.route("WriteLog", r -> {
			JSONObject user = r.userOrNull();
			s.table("logs").put(new JSONObject().put("UserId", user == null ? "" : user.getString("UserId"))
					.put("LogType", r.intArg("LogType")).put("LogInfo", new JSONObject(r.arg("LogInfo"))));
			return OfferServer.ok(s.table("logs").length());
		});
	}

	static JSONObject area(JSONObject a) throws Exception {
		return OfferServer.ok(new JSONObject().put("AreaId", a.getString("CodeID")).put("AreaName", a.getString("CodeValue")));
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** The jobs of an area: a province, city or block code (empty: every job). */
	static List<JSONObject> inCity(OfferServer s, String code) throws Exception {
		JSONArray jobs = s.table("jobs");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < jobs.length(); i++) {
			JSONObject job = jobs.getJSONObject(i);
			String city = job.getString("CityCode");
			if (empty(code) || city.equals(code) || job.getString("BlockCode").equals(code) || city.startsWith(code.replaceAll("0000$", ""))) {
				found.add(job);
			}
		}
		return found;
	}

	static JSONObject job(OfferServer s, int id) throws Exception {
		JSONObject job = OfferServer.find(s.table("jobs"), "CompanyInterviewJobID", String.valueOf(id));
		if (job == null) {
			throw new OfferServer.Fail(-1, "职位不存在");
		}
		return job;
	}

	static JSONObject company(OfferServer s, JSONObject job) throws Exception {
		return OfferServer.find(s.table("companies"), "CompanyID", job.getString("CompanyID"));
	}

	static JSONObject resume(OfferServer s, JSONObject user, int id) throws Exception {
		JSONObject resume = OfferServer.find(s.table("resumes"), "ResumeID", String.valueOf(id));
		if (resume == null || !resume.getString("UserId").equals(user.getString("UserId"))) {
			throw new OfferServer.Fail(-1, "简历不存在");
		}
		return resume;
	}

	static String code(OfferServer s, String cate, String id) throws Exception {
		JSONObject item = OfferServer.find(s.data.getJSONObject("codeitems").getJSONArray(cate), "CodeID", id);
		return item == null ? "" : item.getString("CodeValue");
	}

	static double km(JSONObject job, double lat, double lng) {
		double dy = (job.optDouble("Lat") - lat) * 111.2, dx = (job.optDouble("Lng") - lng) * 111.2 * Math.cos(Math.toRadians(lat));
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** The index of the user's row for the job in a table of {UserId, JobId}, or -1. */
	static int mark(JSONArray rows, String userId, int jobId) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("UserId").equals(userId) && rows.getJSONObject(i).getInt("JobId") == jobId) {
				return i;
			}
		}
		return -1;
	}

	/** The jobs the user has in a table of {UserId, JobId}, newest first. */
	static List<JSONObject> mine(OfferServer s, String table, JSONObject user) throws Exception {
		JSONArray rows = s.table(table);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (rows.getJSONObject(i).getString("UserId").equals(user.getString("UserId"))) {
				found.add(job(s, rows.getJSONObject(i).getInt("JobId")));
			}
		}
		return found;
	}

	static int apply(OfferServer s, JSONObject user, int resumeId, int[] jobIds) throws Exception {
		resume(s, user, resumeId);
		JSONArray applications = s.table("applications");
		for (int jobId : jobIds) {
			job(s, jobId);
			if (mark(applications, user.getString("UserId"), jobId) < 0) {
				applications.put(new JSONObject().put("UserId", user.getString("UserId")).put("JobId", jobId).put("ResumeId", resumeId)
						.put("ApplyTime", LocalDateTime.now().format(TIME)));
			}
		}
		return jobIds.length;
	}

	/** One page (pagenum, pagesize) of the jobs as list rows, with the number of all. */
	static JSONObject page(OfferServer s, OfferServer.Request r, List<JSONObject> found, double lat, double lng) throws Exception {
		JSONObject user = r.userOrNull();
		JSONArray list = new JSONArray();
		int size = r.intArg("pagesize"), from = (r.intArg("pagenum") - 1) * size;
		for (int i = Math.max(from, 0); i < Math.min(from + size, found.size()); i++) {
			list.put(row(s, found.get(i), user, lat, lng));
		}
		return OfferServer.ok(new JSONObject().put("JobList", list).put("TotalRecordNum", found.size()));
	}

	/** A job as a list row: its company, names of its codes, and the user's favourite and application. */
	static JSONObject row(OfferServer s, JSONObject job, JSONObject user, double lat, double lng) throws Exception {
		int id = job.getInt("CompanyInterviewJobID");
		String userId = user == null ? "" : user.getString("UserId");
		JSONObject row = new JSONObject().put("CompanyInterviewJobID", id).put("CompanyID", job.getInt("CompanyID"))
				.put("JobTitle", job.getString("JobTitle")).put("CompanyName", company(s, job).getString("CompanyName"))
				.put("Salary", code(s, "SalaryCategory", job.getString("SalaryCode"))).put("WorkAddress", job.getString("WorkAddress"))
				.put("Education", code(s, "EducationExperenceCategory", job.getString("EducationCode"))).put("CreatedTime", job.getString("CreatedTime"))
				.put("IsApply", mark(s.table("applications"), userId, id) >= 0).put("IsStore", mark(s.table("favorites"), userId, id) >= 0)
				.put("IsJobFaire", job.getBoolean("IsJobFaire")).put("IsPartTime", job.getString("PositionTypeCode").equals("N2"))
				.put("IsPractice", job.getString("PositionTypeCode").equals("N3"));
		if (lat >= 0) {
			row.put("Distance", String.format("%.1fkm", km(job, lat, lng)));
		}
		return row;
	}
}
