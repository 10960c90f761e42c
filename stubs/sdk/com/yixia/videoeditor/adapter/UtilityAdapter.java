package com.yixia.videoeditor.adapter;

/**
 * Stand-in for the VCamera SDK's native filter library: the stand-in recorder applies no filters.
 */
public class UtilityAdapter {
	public static void freeFilterParser() {
	}

	public static void initFilterParser() {
	}
}
