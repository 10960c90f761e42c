/*
 * Holds the WeChat and QQ app ids and key names for WeChat invite results and a message screen's
 * extras. APP_ID is not final, and TencentLogin copies it when it is constructed.
 */
package com.quavalor.offer.tencent;

public class AppConstants {

	      public final static String WX_APP_ID = "YOUR_WX_APP_ID";
	      public static String APP_ID = "YOUR_QQ_APP_ID";
		  public final static String WX_ACTION = "action";
		  public final static String WX_ACTION_INVITE = "invite";
		  public final static String WX_RESULT = "result";
		  public final static String WX_RESULT_MSG = "msg";
		  public final static String WX_RESULT_CODE = "ret";

		  public static class ShowMsgActivity {
		    public static final String STitle = "showmsg_title";
		    public static final String SMessage = "showmsg_message";
		    public static final String BAThumbData = "showmsg_thumb_data";
		  }
}
