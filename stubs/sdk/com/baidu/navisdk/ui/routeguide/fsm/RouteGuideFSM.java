package com.baidu.navisdk.ui.routeguide.fsm;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the navigation SDK's route-guide state machine: keeps the events it runs, in order. */
public class RouteGuideFSM {
	private static final RouteGuideFSM INSTANCE = new RouteGuideFSM();
	public final List<String> events = new ArrayList<String>();

	public static RouteGuideFSM getInstance() {
		return INSTANCE;
	}

	public void run(String event) {
		events.add(event);
	}
}
