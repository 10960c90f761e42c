/*
 * Logs in with QQ through the Tencent SDK, reads the nickname and avatar, then passes the openid
 * and access token to OtherLogin for server login. When the QQAuth session is not valid, login
 * opens the QQ auth UI, and BaseUiListener records access_token and openid. Otherwise it reads
 * both from the existing session. Both paths end in updateUserInfo. mQQAuth and mAppid are static,
 * so each new instance replaces them for every instance. context is cast to Activity and must be
 * one.
 */
package com.quavalor.offer.tencent;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.quavalor.offer.sina.LoginInfo;
import com.quavalor.offer.sina.OtherLogin;
import com.sky.widget.SHToast;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentLogin {
    
	private Context context;
	private Tencent mTencent;

	private static QQAuth mQQAuth;
	private static String mAppid;
	private String openid;
	private String access_token;
	private UserInfo mInfo;
	private String nickname;
	private String headImage;
	private LoginInfo loginInfo;

	public TencentLogin(Context context) {
		super();
		this.context = context;
		this.loginInfo = new LoginInfo();
		// Copied at construction, so a later change to AppConstants.APP_ID affects only instances
		// created after it.
		mAppid = AppConstants.APP_ID;
		mQQAuth = QQAuth.createInstance(mAppid, context);
		mTencent = Tencent.createInstance(mAppid, context);
		
	}
	public void login(){
		// Session validity decides whether the QQ auth UI must be shown or the stored token can be
		// reused.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {

				@Override
				protected void doComplete(JSONObject values) {
					System.out.println("doComplete");
					updateUserInfo();
				}
			};
			mTencent.loginWithOEM((Activity)context, "all", listener, "101124918",
					"101124918", "xxxx");
		} else {
			openid = mQQAuth.getQQToken().getOpenId();
			access_token = mQQAuth.getQQToken().getAccessToken();
			updateUserInfo();
		}
	}
	/**
	 * Needs openid and access_token already set, by BaseUiListener or, on the valid-session path,
	 * from the session's QQToken.
	 */
	private void updateUserInfo() {
		// With no valid session, no info request is made and only a failure toast shows.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError arg0) {
					System.out.println("qqlogin" + arg0);
				}

				@Override
				public void onComplete(final Object response) {
					JSONObject json = null;
					try {
						json = new JSONObject(response.toString());
						System.out.println("获取到用户的信息" + json.toString());
						nickname = json.getString("nickname");
						headImage = json.getString("figureurl_1");
						System.out.println("ssss" + openid + "==" + json);
						loginInfo.setNickname(nickname);
						loginInfo.setOpenid(openid);
						loginInfo.setToken(access_token);
						loginInfo.setType("qq");
						loginInfo.setUserphoto(headImage);
						// Server login starts with the QQ token already copied into loginInfo,
						// then the QQ session is logged out.
						OtherLogin other = new OtherLogin(loginInfo, context);
						other.login();
						SHToast.showToast(context, "登录成功", Toast.LENGTH_SHORT);
						mQQAuth.logout(context);
			        } catch (JSONException e) {
                        e.printStackTrace();
                        SHToast.showToast(context, "登录失败", Toast.LENGTH_SHORT);
                    }

					System.out.println("qq用户的信息：昵称：" + nickname + "，唯一标识："
							+ openid + "，用户的头像：" + headImage);
				}

				@Override
				public void onCancel() {
					SHToast.showToast(context, "取消成功", Toast.LENGTH_SHORT);
				}
			};
			mInfo = new UserInfo(context, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);
		}else {
			 SHToast.showToast(context, "登录失败", Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Base for auth callbacks: onComplete parses access_token and openid into the outer fields,
	 * then calls doComplete, which subclasses override to continue the flow.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object object) {
			System.out.println("qqloginonComplete");
			 JSONObject json;
            try {
                json = new JSONObject(object.toString());

                access_token = json.getString("access_token");
                openid = json.getString("openid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
			// Passes the raw callback object cast to JSONObject, not the parsed copy above.
			doComplete((JSONObject) object);
		}

		protected void doComplete(JSONObject values) {

		}

		/**
		 * Error and cancel both end the flow without calling doComplete.
		 */
		@Override
		public void onError(UiError e) {
			System.out.println("error:===" + e.errorMessage);
			Util.toastMessage((Activity)context, e.errorMessage);
			Util.dismissDialog();
		}

		@Override
		public void onCancel() {
			System.out.println("取消登录");
			Util.toastMessage((Activity)context, "取消登录");
			Util.dismissDialog();
		}

	}

}
