/*
 * Runs WeChat authorization through ShareSDK and passes the resulting token and user id to
 * OtherLogin for server login. weixinLogin attaches a listener, sets SSO and calls showUser. The
 * callbacks store the credentials in loginInfo and post one of three codes to handler. The handler
 * shows a toast and, on completion, starts the server login. Only ACTION_USER_INFOR results post a
 * message; other actions end in the listener.
 */
package com.quavalor.offer.sina;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.sky.widget.SHToast;

import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class WeiXinLogin {

	private Context context;
	private LoginInfo loginInfo;

	/**
	 * Only context is kept; each instance gets its own LoginInfo, which the callbacks overwrite.
	 */
	public WeiXinLogin(Context context, boolean flag) {
		super();
		this.context = context;
		this.loginInfo = new LoginInfo();
	}

	public void weixinLogin() {
		Platform plat_weixin = ShareSDK.getPlatform(context, Wechat.NAME);
		Log.i("Wechat.NAME", Wechat.NAME);
		plat_weixin.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action,
					Throwable throwable) {
				// 操作失败的处理代码
				if (action == Platform.ACTION_USER_INFOR) {
					// Only a user-info error reaches the handler; the stack trace below prints for
					// any action.
					handler.sendEmptyMessage(MSG_AUTH_ERROR);
				}
				throwable.printStackTrace();
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {

				// Filled on every completion; only ACTION_USER_INFOR goes on to server login.
				PlatformDb db = plat.getDb();
				loginInfo.setOpenid(db.getUserId());
				loginInfo.setToken(db.getToken());
				loginInfo.setType("weixin");
				// 操作成功的处理代码
				if (action == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = MSG_AUTH_COMPLETE;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onCancel(Platform arg0, int action) {
				// 操作取消的处理代码
				if (action == Platform.ACTION_USER_INFOR) {
					handler.sendEmptyMessage(MSG_AUTH_CANCEL);
				}
			}
		});
		plat_weixin.SSOSetting(true);
		// The user-info result arrives later in the listener as ACTION_USER_INFOR.
		plat_weixin.showUser(null);
	}

	/**
	 * Codes carried in Message.what from the listener to handler.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	/**
	 * Created with the constructing thread's looper, so the toasts and the OtherLogin start run on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				SHToast.showToast(context, "取消授权");
			}
				break;
			case MSG_AUTH_ERROR: {
				SHToast.showToast(context, "授权失败");
			}
				break;
			case MSG_AUTH_COMPLETE:
				SHToast.showToast(context, "授权成功");
				// Uses the loginInfo filled just before the message was posted, with type
				// "weixin".
				OtherLogin other = new OtherLogin(loginInfo, context);
				other.login();
				break;
			}
		}
	};
}
