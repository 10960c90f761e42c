package com.quavalor.offer.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server paths: the area list of the city menu (provinces, then the cities of one).
 */
class AreaRoutes {
	static void register(final OfferServer s) {
		s.route("getarealistbytype", r -> {
			JSONArray areas = s.table("areas"), list = new JSONArray();
			for (int i = 0; i < areas.length(); i++) {
				JSONObject area = areas.getJSONObject(i);
				if (area.getString("Parent").equals(r.arg("TypeCode"))) {
					list.put(new JSONObject().put("CodeID", area.getString("CodeID")).put("CodeValue", area.getString("CodeValue")));
				}
			}
			return OfferServer.ok(list);
		});
	}
}
