package com.next.util;

/**
 * Broadcast actions of the network core.
 */
public class ConfigDefinition {
	/**
	 * Receivers must match this exact action string.
	 */
	public static String CORE_NOTIFICATION_LOGIN_RELOGIN = "core_notification_login_relogin";
}
