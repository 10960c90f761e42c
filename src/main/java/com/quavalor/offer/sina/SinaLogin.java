/*
 * Runs Weibo authorization through ShareSDK and, once the user's info is fetched, hands the token
 * and user id to OtherLogin for server login. sinaLogin registers a platform listener, sets SSO
 * and calls showUser. The listener copies the credentials into the shared loginInfo and posts a
 * message code to handler. handler shows a toast, and on completion starts OtherLogin. Because
 * handler is built when the object is constructed, the toasts and the server login run on the
 * thread that created the object.
 */
package com.quavalor.offer.sina;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.sky.widget.SHToast;

import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class SinaLogin {
	private Context context;
    private LoginInfo loginInfo;
    
	/**
	 * One LoginInfo is created per instance and is written by every completed platform callback.
	 */
	public SinaLogin(Context context,boolean flag) {
		super();
		this.context = context;
		this.loginInfo = new LoginInfo();
	}
	public void sinaLogin() {
		Platform plat_sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		plat_sina.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				// 操作失败的处理代码
				if(action == Platform.ACTION_USER_INFOR){
					handler.sendEmptyMessage(MSG_AUTH_ERROR);
				}
				// Printed for every action, not only ACTION_USER_INFOR.
				throwable.printStackTrace();
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				
				// Token and user id are read from the platform store for any completed action, but
				// login is only triggered for ACTION_USER_INFOR.
				PlatformDb db = plat.getDb();
				loginInfo.setOpenid(db.getUserId());
				loginInfo.setToken(db.getToken());
				loginInfo.setType("weibo");
				// 操作成功的处理代码
				if(action == Platform.ACTION_USER_INFOR){
					Message msg = new Message();  
			        msg.what = MSG_AUTH_COMPLETE;  
			        handler.sendMessage(msg);
				}
			}

			@Override
			public void onCancel(Platform arg0, int action) {
				// 操作取消的处理代码
				if(action == Platform.ACTION_USER_INFOR){
					handler.sendEmptyMessage(MSG_AUTH_CANCEL);
				}
			}
		});
		plat_sina.SSOSetting(true);
		// showUser(null) asks for the authorized user's own info, authorizing first if needed; its
		// result reaches the listener with action ACTION_USER_INFOR.
		plat_sina.showUser(null);
	}
	/**
	 * Message codes passed from the platform callbacks to handler; they only need to be distinct
	 * from one another.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	
	/**
	 * Handler() binds to the looper of the constructing thread, so handleMessage runs there rather
	 * than on the SDK callback thread.
	 */
	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  

            case MSG_AUTH_CANCEL: {
            	SHToast.showToast(context, "取消授权");
            } break;
            case MSG_AUTH_ERROR: {
            	SHToast.showToast(context, "授权失败");
            } break;
            case MSG_AUTH_COMPLETE:
            	SHToast.showToast(context, "授权成功");
            	// loginInfo was filled in onComplete before this message was posted, so it already
            	// holds the token, openid and type "weibo".
            	OtherLogin other = new OtherLogin(loginInfo, context);
            	other.login();
            	break;
            }  
        }  
    };  
}
