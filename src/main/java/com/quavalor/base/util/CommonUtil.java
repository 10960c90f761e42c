package com.quavalor.base.util;

import java.util.regex.Pattern;

/**
 * Checks and conversions shared by the screens.
 */
public class CommonUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}
}
