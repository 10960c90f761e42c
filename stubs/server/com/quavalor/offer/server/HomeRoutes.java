package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server paths of the main screen's tabs: the area list of the city menu (provinces, then
 * the cities of one; a city's blocks, led by the whole city) and the pages of the video show feed
 * (the shows that have their video: a show released before its video is reviewed waits).
 */
class HomeRoutes {
	static void register(final OfferServer s) {
		s.route("getarealistbytype", r -> {
			JSONArray areas = s.table("areas"), list = new JSONArray();
			for (int i = 0; i < areas.length(); i++) {
				JSONObject area = areas.getJSONObject(i);
				if (area.getString("Parent").equals(r.arg("TypeCode"))) {
					int children = 0;
					for (int j = 0; j < areas.length(); j++) {
						children += areas.getJSONObject(j).getString("Parent").equals(area.getString("CodeID")) && j != i ? 1 : 0;
					}
					list.put(new JSONObject().put("CodeID", area.getString("CodeID")).put("CodeValue", area.getString("CodeValue")).put("ChildNum", children));
				}
			}
			return OfferServer.ok(list);
		});
		s.route("GetResumeVideoShows", r -> {
			JSONArray all = s.table("shows"), shows = new JSONArray(), page = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (!all.getJSONObject(i).optString("RVUrl").isEmpty()) {
					shows.put(all.getJSONObject(i));
				}
			}
			int size = r.intArg("PageSize"), from = (r.intArg("PageNum") - 1) * size;
			for (int i = from; i < Math.min(from + size, shows.length()); i++) {
				page.put(ShowRoutes.row(s, r, shows.getJSONObject(i)));
			}
			return OfferServer.ok(new JSONObject().put("VideoShowList", page).put("TotalRecordNum", shows.length()));
		});
	}
}
