package com.baidu.navisdk.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the navigation SDK's data engine: its models by name (here only "RoutePlanModel"). */
public class NaviDataEngine {
	private static final NaviDataEngine INSTANCE = new NaviDataEngine();
	private final Map<String, Object> models = new HashMap<String, Object>();

	private NaviDataEngine() {
		models.put("RoutePlanModel", new RoutePlanModel());
	}

	public static NaviDataEngine getInstance() {
		return INSTANCE;
	}

	public Object getModel(String name) {
		return models.get(name);
	}
}
