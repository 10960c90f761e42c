package com.quavalor.base.util;

import java.util.regex.Pattern;

/**
 * Checks and conversions shared by the screens.
 */
public class CommonUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PASSWORD = Pattern.compile("^\\w{6,16}$");

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** A password of 6 to 16 letters, digits or underscores. */
	public static boolean isSuitPassword(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}
}
