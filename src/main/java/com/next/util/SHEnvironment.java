/*
 * Holds the current user's session, login id and password in one shared instance, which
 * SHIdentication reads for each request. It also reads the app version and device facts from the
 * platform.
 */
package com.next.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.next.app.StandardApplication;
import com.next.config.SHVersion;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The session, login id and password of the current user, and facts about the device.
 */
public class SHEnvironment {
	private static final SHEnvironment instance = new SHEnvironment();
	/**
	 * Starting at "" keeps null out of the identication JSON until a setter passes null.
	 */
	private String session = "";
	private String loginId = "";
	private String password = "";

	public static SHEnvironment getInstance() {
		return instance;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The app's versionName. */
	public SHVersion getVersion() {
		Context c = StandardApplication.getInstance();
		try {
			// A null versionName becomes SHVersion "", whose parts are [0].
			return new SHVersion(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// The empty version counts as 0, so any server version above 0 is newer.
			return new SHVersion("");
		}
	}

	public static String getIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The ANDROID_ID setting, or "" when the platform has none.
		return id == null ? "" : id;
	}

	public static String getPhoneIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Four address bytes means IPv4; the first non-loopback one found wins, and ""
					// is returned when none exists or listing fails.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no network
		}
		return "";
	}
}
