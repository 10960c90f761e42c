package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in server paths: uploads of a resume's recorded answers (a multipart zip plus a JSON payload)
 * and its video show.
 */
class VideoRoutes {
	static final String UNDER_REVIEW = "95CDE095-5D2F-413B-A849-16A42CF06C86";
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	static void register(final OfferServer s) {
		s.route("uploadstreamdata", r -> upload(s, r, true));
		s.route("UpdatePartVideo", r -> upload(s, r, false));
		s.route("CreateResumeVideoShow", r -> {
			JSONObject resume = resume(s, r.user(), r.intArg("ResumeId"));
			return OfferServer.ok(show(s, resume, r.arg("NickName"), URLDecoder.decode(r.arg("ShowDes", ""), "UTF-8")));
		});
	}

	/** Keeps the zip's clips for the resume (a first upload replaces them all, a part update only its
	 * question's, RecordIndex 0 meaning all) and marks its video as waiting for review. */
	private static JSONObject upload(OfferServer s, OfferServer.Request r, boolean first) throws Exception {
		Map<String, byte[]> parts = parts(r.body);
		JSONObject payload = new JSONObject(new String(parts.get("payload"), StandardCharsets.UTF_8));
		JSONObject user = s.findUser("UserId", s.sessions.get(payload.getJSONObject("identication").optString("SessionId")));
		if (user == null) {
			throw new OfferServer.Fail(-5, "登录已失效，请重新登录");
		}
		JSONObject data = payload.getJSONObject("data");
		JSONObject resume = resume(s, user, data.getInt("ResumeId"));
		byte[] zip = parts.get("video");
		if (zip == null || zip.length != data.getLong("FileSize")) {
			throw new OfferServer.Fail(-1, "视频文件不完整");
		}
		JSONObject clips = first || !resume.has("Clips") ? new JSONObject() : resume.getJSONObject("Clips");
		int index = data.getInt("RecordIndex");
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			if (e.getName().endsWith(".mp4") && (first || index == 0 || e.getName().equals(index + ".mp4"))) {
				clips.put(e.getName(), Base64.getEncoder().encodeToString(in.readAllBytes()));
			}
		}
		resume.put("Clips", clips).put("IsFront", data.getBoolean("IsFront"))
				.put("VideoCheckStatusCode", UNDER_REVIEW).put("VideoCheckStatus", "审核中");
		if (data.getBoolean("ReleaseVideo")) {
			show(s, resume, data.getString("NickName"), URLDecoder.decode(data.optString("ShowDes"), "UTF-8"));
		}
		return OfferServer.ok(resume.getInt("ResumeID"));
	}

	/** The user's resume with this id. */
	private static JSONObject resume(OfferServer s, JSONObject user, int id) throws Exception {
		JSONObject resume = OfferServer.find(s.table("resumes"), "ResumeID", String.valueOf(id));
		if (resume == null || !resume.optString("UserId").equals(user.optString("UserId"))) {
			throw new OfferServer.Fail(-1, "没有该简历");
		}
		return resume;
	}

	/** Publishes the resume's video as a show (the resume's earlier show is replaced); returns its id. */
	private static int show(OfferServer s, JSONObject resume, String nickName, String des) throws Exception {
		if (!resume.has("Clips")) {
			throw new OfferServer.Fail(-1, "简历还没有视频");
		}
		if (nickName == null || nickName.isEmpty()) {
			throw new OfferServer.Fail(-1, "请填写昵称");
		}
		JSONArray shows = s.table("shows");
		JSONObject show = OfferServer.find(shows, "ResumeId", resume.optString("ResumeID"));
		if (show == null) {
			show = new JSONObject().put("ShowId", OfferServer.nextId(shows, "ShowId")).put("ResumeId", resume.getInt("ResumeID"))
					.put("UserId", resume.optString("UserId")).put("EnjoyNum", 0).put("CommNum", 0);
			shows.put(show);
		}
		show.put("NickName", nickName).put("ShowDes", des).put("JobPost", resume.optString("JobPost"))
				.put("RVUrl", resume.optString("RVUrl"))
				.put("LastUpdatedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		resume.put("ShowId", show.getInt("ShowId"));
		return show.getInt("ShowId");
	}

	/** The parts of a multipart body by name; the first line of the body is the boundary. */
	private static Map<String, byte[]> parts(byte[] body) {
		String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		for (String part : text.split(Pattern.quote(text.substring(0, text.indexOf("\r\n", 2))))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part);
			if (head > 0 && name.find() && name.start() < head) {
				parts.put(name.group(1), part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}
}
