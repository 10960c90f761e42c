/*
 * Turns a raw HTTP response body into an SHTask's result info, its payload from "data" and its
 * extra from "meta". A body without a "code" key, or one that fails to parse, goes to an optional
 * static delegate, and otherwise gets code -100001; code -5 sends login broadcasts.
 */
package com.next.net;

import android.content.Intent;
import android.util.Log;

import com.next.app.StandardApplication;
import com.next.util.ConfigDefinition;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class SHAnalyzeFactory {
	/**
	 * Shared by every caller; it is set through setAnalyzeFactroryExtension.
	 */
	private static SHAnalyzeFactoryExtention delegate;
	
	public static String CORE_NOTIFICATION_LOGIN_TIMEOUT = 
			StandardApplication.getInstance().getPackageName() + "_core_notification_login_timeout";  
	
	public static void analyze(SHTask task, byte[] data)
			throws ParseException, IOException, JSONException {
		
		// Null or empty input never reaches JSON parsing and gets code -100001 at once.
		if (data == null || data.length == 0) {
			task.mRespinfo = new SHRespinfo();
			task.mRespinfo.mResultCode = -100001;
			task.mRespinfo.mMessage = "数据为空";
			return;
		}
		String response = new String(data);
		Log.i("HTTP<<---", response.toString()); 
		if (null != response && response.length() > 0) {
			try {		
				
				JSONObject jsonObj = new JSONObject(response);
				task.mRespinfo = new SHRespinfo();
				if (jsonObj.has("code")) {
					task.mRespinfo.setCode(jsonObj.getInt("code"));
					
					// For code -5, this timeout broadcast is sent and the re-login broadcast
					// further down is sent too, so receivers get two intents.
					if (jsonObj.getInt("code") == -5) {
						// 登录超时，发出广播
						Intent intent = new Intent(
								CORE_NOTIFICATION_LOGIN_TIMEOUT);
						 StandardApplication.getInstance().sendBroadcast(intent);
					}
				} else {

					// A true return means the delegate has filled the task, so parsing stops here.
					if(delegate != null && delegate.analyze(task, data)){
						return ;
					}
					//非法数据
					
					task.mRespinfo = new SHRespinfo();
					task.mRespinfo.mResultCode = -100001;
					task.mRespinfo.mMessage = "数据不合规范";
				}
				
		        if (jsonObj.has("message")) {
					task.mRespinfo.setMessage(jsonObj.getString("message"));
				} else if (jsonObj.has("msg")) {
					task.mRespinfo.setMessage(jsonObj.getString("msg"));
				}

				// The payload is kept only for non-negative codes.
				if (task.mRespinfo.getCode() >= 0 && jsonObj.has("data")) {
					task.mResult = jsonObj.get("data");
				}
				if (jsonObj.has("meta")) {
					task.mExtra = jsonObj.get("meta");
				}
				
				if (task.mRespinfo.getCode() == -5) {
					//登录失效，发出重新登录的广播
					Intent intent = new Intent();
					intent.setAction(ConfigDefinition.CORE_NOTIFICATION_LOGIN_RELOGIN);
					StandardApplication.getInstance().sendBroadcast(intent);
					
				}
				
			} catch (Exception e) {	
				// Any exception here, including a body that is not a JSON object, gets the same
				// delegate fallback.
				if(delegate == null || !delegate.analyze(task, data)){
					//非法数据
					task.mRespinfo = new SHRespinfo();
					task.mRespinfo.mResultCode = -100001;
					task.mRespinfo.mMessage = "数据不合规范";
				}
				
			}
		}
	}

	public static void setAnalyzeFactroryExtension(SHAnalyzeFactoryExtention e){
		delegate = e;
	}
}
