/*
 * Shared constants for the app: preference file names, the base URL and scheme, account type tags,
 * broadcast action strings, the video cache path, a notification id and login status values.
 */
package com.quavalor.base.util;

public class ConfigDefinition {
	
	public static final String PREFS_DATA = "offerdata";
	public static final String PREFS_DATA_JOB = "offerdatajob";
	public static final String URL = "http://mobile.jobportal.example/";
	public static final String SCHEME = "offer://";
	
	public static final String GENERAL_USER = "general";
	public static final String SINA_USER = "sina";
	public static final String QQ_USER = "qq";

	/**
	 * Broadcast senders and receivers match on these string values. Changing one breaks any
	 * receiver still using the old value, and each value must differ from the others.
	 */
	public static final String INTENT_LOGIN_STATUS_CHANGED = "intent_login_status_changed";//登录/退出
	public static final String INTENT_MSG_STATUS_CHANGED = "intent_msg_status_changed";//消息数量变化
	public static final String INTENT_CITY_SELECTED = "intent_city_selected";
	
	public static final String  INTENT_ACTION_REFRESH = "intent_action_refresh";
	public static final String  INTENT_ACTION_REFRESH_RESUME = "intent_action_refresh_resume";
	public static final String INTENT_TAB_RESUME_CENTER = "intent_tab_resume_center";
	public static final String INTENT_TAB_SEARCH_CENTER = "intent_tab_search_center";
	public static final String INTENT_ACTION_REFRESH_SELFINFO = "intent_action_refresh_selfinfo";
	public static final String INTENT_PRE_ACTION_LOGIN = "intent_pre_action_login";
	public static final String INTENT_ACTION_RESUME_SUCCESSFUL = "intent_action_resume_successful";
	public static final String INTENT_ACTION_RESUME_FAIL = "intent_action_resume_fail";//简历提交失败
	
	public static final String INTENT_ACTION_RESUME_SPECIAL="intent_action_resume_special";//简历提交后，点击已投中的广播接受
	
	public static final String INTENT_ACTION_GPS_PROVINCE="intent_action_gps_province";
	public static final String INTENT_ACTION_VIDEO_UPLOADING="intent_action_video_uoloading";
	
	/**
	 * Not final, so it can be reassigned at runtime, and readers get whatever value was set last.
	 */
	public static  String PATH_VIDEOS="/offer/video/";//视频的本地缓存地址

	public static final String INTENT_ACTION_FINISH_PASSWORD = "intent_action_finish_password";//忘记密码界面，重置密码之后，结束登录界面的广播

	/**
	 * 上传视频进度框标识
	 */
	public static final int NOTIFICATIONMANAGER_UPLOAD_PAROGRESS = 0x00001001;


	/**
	 * Integer login states: on is 1 and off is 0.
	 */
	public static class LoginStatus{
		public static final int on = 1;
		public static final int off = 0;
	}
}
