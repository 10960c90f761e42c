package com.yixia.camera.util;

/**
 * Stand-in for the VCamera SDK's string helpers.
 */
public class StringUtils {
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
