package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Stand-in server paths of the video show: a show's details, its likes (one per viewer: the user, or
 * the device without a login) and its comments (a comment, or a reply under one), the homepage of the
 * show's owner (photo, nickname, own shows and the comments on them).
 */
class ShowRoutes {
	static void register(final OfferServer s) {
		s.route("GetResumeVideoShowInfo", r -> {
			JSONObject show = show(s, r.intArg("ShowId"));
			JSONObject user = r.userOrNull();
			return OfferServer.ok(row(s, r, show).put("IsMe", user != null && user.optString("UserId").equals(show.optString("UserId"))));
		});
		s.route("EnjoyResumeVideoShow", r -> {
			JSONObject show = show(s, r.intArg("ShowId"));
			if (!canEnjoy(s, r, show)) {
				throw new OfferServer.Fail(-1, "您已经赞过了");
			}
			s.table("showenjoys").put(new JSONObject().put("ShowId", show.getInt("ShowId")).put("Viewer", viewer(r)));
			show.put("EnjoyNum", show.optInt("EnjoyNum") + 1);
			return OfferServer.ok(show.getInt("EnjoyNum"));
		});
		s.route("GetVideoShowCommentsByShowId", r -> {
			JSONObject show = show(s, r.intArg("ShowId"));
			JSONArray tops = new JSONArray();
			JSONArray comments = s.table("showcomments");
			for (int i = 0; i < comments.length(); i++) {
				JSONObject c = comments.getJSONObject(i);
				if (c.getInt("ShowId") == show.getInt("ShowId") && c.optInt("ParentId") == 0) {
					tops.put(c);
				}
			}
			return page(s, r, tops, "VideoShowCommentList");
		});
		s.route("CreateVideoShowComment", r -> {
			JSONObject user = r.user(), entity = new JSONObject(r.arg("Entity"));
			JSONObject show = show(s, entity.getInt("ShowId"));
			if (entity.optString("Body").trim().isEmpty()) {
				throw new OfferServer.Fail(-1, "请输入评论内容");
			}
			JSONArray comments = s.table("showcomments");
			int parent = entity.optInt("ParentId");
			JSONObject top = OfferServer.find(comments, "CommentId", String.valueOf(parent));
			if (parent != 0 && (top == null || top.optInt("ParentId") != 0 || top.getInt("ShowId") != show.getInt("ShowId"))) {
				throw new OfferServer.Fail(-1, "该评论已删除");
			}
			JSONObject c = new JSONObject().put("CommentId", OfferServer.nextId(comments, "CommentId"))
					.put("ShowId", show.getInt("ShowId")).put("ParentId", parent).put("UserId", user.optString("UserId"))
					.put("NickName", user.optString("NickName")).put("Body", entity.getString("Body"))
					.put("CreatedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			if (parent != 0) {
				c.put("ToUserId", entity.optString("ToUserId", top.getString("UserId")))
						.put("ToNickName", entity.optString("ToNickName", top.getString("NickName")));
			}
			comments.put(c);
			return OfferServer.ok(c.getInt("CommentId"));
		});
		s.route("DeleteVideoShowComment", r -> {
			String userId = r.user().optString("UserId");
			JSONArray comments = s.table("showcomments");
			JSONObject c = OfferServer.find(comments, "CommentId", r.arg("CommentId"));
			if (c == null) {
				throw new OfferServer.Fail(-1, "该评论已删除");
			}
			if (!userId.equals(c.optString("UserId")) && !userId.equals(show(s, c.getInt("ShowId")).optString("UserId"))) {
				throw new OfferServer.Fail(-1, "只能删除自己的评论或自己视频秀下的评论");
			}
			for (int i = comments.length() - 1; i >= 0; i--) {
				JSONObject o = comments.getJSONObject(i);
				if (o == c || o.optInt("ParentId") == c.getInt("CommentId")) {
					comments.remove(i);
				}
			}
			return OfferServer.ok(c.getInt("CommentId"));
		});
		s.route("GetMyResumeBaseInfo", r -> {
			JSONObject user = r.user();
			return OfferServer.ok(new JSONObject().put("ShowPhoto", user.optString("ShowPhoto"))
					.put("NickName", user.optString("NickName")));
		});
		s.route("SetShowPhotoByUserId", r -> {
			JSONObject user = r.user();
			byte[] image = Base64.getDecoder().decode(r.arg("data", ""));
			if (!"image".equals(r.arg("type")) || ImageIO.read(new ByteArrayInputStream(image)) == null) {
				throw new OfferServer.Fail(-1, "图片格式不正确");
			}
			user.put("Photo", r.arg("data")).put("ShowPhoto", s.keepFile("showphoto/" + user.optString("UserId") + ".jpg", image));
			return OfferServer.ok(user.getString("ShowPhoto"));
		});
		s.route("SetNickNameByUserId", r -> {
			JSONObject user = r.user();
			if (r.arg("NickName", "").trim().isEmpty()) {
				throw new OfferServer.Fail(-1, "昵称不能为空");
			}
			user.put("NickName", r.arg("NickName").trim());
			return OfferServer.ok(user.getString("NickName"));
		});
		s.route("GetMyResumeVideoShows", r -> {
			JSONArray mine = new JSONArray();
			JSONArray shows = s.table("shows");
			for (int i = 0; i < shows.length(); i++) {
				if (shows.getJSONObject(i).optString("UserId").equals(r.user().optString("UserId"))) {
					mine.put(row(s, r, shows.getJSONObject(i)));
				}
			}
			return page(s, r, mine, "VideoShowList");
		});
		s.route("GetMyVideoShowComments", r -> {
			String userId = r.user().optString("UserId");
			JSONArray tops = new JSONArray();
			JSONArray comments = s.table("showcomments");
			for (int i = comments.length() - 1; i >= 0; i--) {
				JSONObject c = comments.getJSONObject(i);
				if (c.optInt("ParentId") == 0 && userId.equals(show(s, c.getInt("ShowId")).optString("UserId"))) {
					tops.put(c);
				}
			}
			return page(s, r, tops, "VideoShowCommentList");
		});
	}

	/** The show with this id. */
	private static JSONObject show(OfferServer s, int id) throws Exception {
		JSONObject show = OfferServer.find(s.table("shows"), "ShowId", String.valueOf(id));
		if (show == null) {
			throw new OfferServer.Fail(-1, "该视频秀不存在");
		}
		return show;
	}

	/** A show as the lists and the detail read it: its owner's photo, its counts, whether this viewer may like it. */
	static JSONObject row(OfferServer s, OfferServer.Request r, JSONObject show) throws Exception {
		JSONObject row = new JSONObject(show.toString());
		JSONObject owner = s.findUser("UserId", show.optString("UserId"));
		JSONObject resume = OfferServer.find(s.table("resumes"), "ResumeID", show.optString("ResumeId"));
		int comments = 0;
		JSONArray all = s.table("showcomments");
		for (int i = 0; i < all.length(); i++) {
			comments += all.getJSONObject(i).getInt("ShowId") == show.getInt("ShowId") ? 1 : 0;
		}
		return row.put("ShowPhoto", owner == null ? "" : owner.optString("ShowPhoto"))
				.put("VideoSnap", show.optString("VideoSnap", resume == null ? "" : resume.optString("VideoSnap")))
				.put("CommNum", comments).put("EnjoyNum", show.optInt("EnjoyNum")).put("CanEnjoy", canEnjoy(s, r, show))
				.put("ShareUrl", "http://mobile.jobshow.example/ShowShare?ShowId=" + show.getInt("ShowId"));
	}

	private static String viewer(OfferServer.Request r) {
		JSONObject user = r.userOrNull();
		return user != null ? "user:" + user.optString("UserId") : "device:" + r.arg("Mcode", "");
	}

	private static boolean canEnjoy(OfferServer s, OfferServer.Request r, JSONObject show) throws Exception {
		JSONArray enjoys = s.table("showenjoys");
		for (int i = 0; i < enjoys.length(); i++) {
			JSONObject e = enjoys.getJSONObject(i);
			if (e.getInt("ShowId") == show.getInt("ShowId") && e.getString("Viewer").equals(viewer(r))) {
				return false;
			}
		}
		return true;
	}

	/** One page (PageNum from 1, PageSize) of the top comments or shows; comments carry their replies and the show owner's id. */
	private static JSONObject page(OfferServer s, OfferServer.Request r, JSONArray rows, String key) throws Exception {
		JSONArray page = new JSONArray();
		int size = r.intArg("PageSize"), from = (r.intArg("PageNum") - 1) * size;
		JSONArray comments = s.table("showcomments");
		for (int i = Math.max(from, 0); i < Math.min(from + size, rows.length()); i++) {
			JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
			if (row.has("CommentId")) {
				JSONObject author = s.findUser("UserId", row.getString("UserId"));
				JSONArray children = new JSONArray();
				for (int j = 0; j < comments.length(); j++) {
					if (comments.getJSONObject(j).optInt("ParentId") == row.getInt("CommentId")) {
						children.put(comments.getJSONObject(j));
					}
				}
				row.put("VSUserId", show(s, row.getInt("ShowId")).optString("UserId"))
						.put("ShowPhoto", author == null ? "" : author.optString("ShowPhoto")).put("ChildComments", children);
			}
			page.put(row);
		}
		return OfferServer.ok(new JSONObject().put(key, page).put("TotalRecordNum", rows.length()));
	}
}
