/*
 * Exchanges a third-party login token for a session on the job portal server, then loads the
 * user's profile. login posts Token, LoginType and UId. On success, onTaskFinished stores the
 * session and ids in UserInfoManager, starts a second request for the profile, may open the
 * self-info screen, broadcasts the login status and finishes the calling screen. The profile
 * response then fills in contact and name fields. Both requests report to this same listener and
 * are told apart by reference against the loginTask and userInfoTask fields.
 */
package com.quavalor.offer.sina;

import android.content.Context;
import android.content.Intent;

import com.quavalor.base.BaseActivity;
import com.quavalor.base.SHApplication;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.offer.R;
import com.quavalor.offer.more.account.OfferPhoneRegist;
import com.quavalor.offer.resume.SelfInfoFragment;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONObject;

public class OtherLogin implements ITaskListener {
	private LoginInfo mInfo;
	/**
	 * Kept as fields so the shared callbacks can tell which request finished by comparing
	 * references.
	 */
	private SHPostTaskM loginTask;
	private SHPostTaskM userInfoTask;
	private Context context;
	/**
	 * context is cast to BaseActivity in the callbacks, so it must be one; mInfo supplies the
	 * token, type and openid sent to the server.
	 */
	public OtherLogin(LoginInfo mInfo, Context context) {
		super();
		this.mInfo = mInfo;
		this.context = context;
	}
	public void login(){
		loginTask = new SHPostTaskM();
		loginTask.setUrl("https://mobile.jobportal.example/oauthvalidation");
		loginTask.getTaskArgs().put("Token", mInfo.getToken());
		loginTask.getTaskArgs().put("LoginType", mInfo.getType());
		loginTask.getTaskArgs().put("UId", mInfo.getOpenid());
		loginTask.setListener(this);
		loginTask.start();
	}
	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		// Runs before the task check, so it applies to both the login and the profile response.
		SHDialog.dismissProgressDiaolg();
		if (task == loginTask) {
			JSONObject jo = new JSONObject(task.getResult()
					.toString());
			// Set before userInfoTask is created; that request adds no arguments of its own.
			SHEnvironment.getInstance().setSession(jo.getString("SessionId"));
			UserInfoManager.getInstance().setPersonInfoState(jo.getBoolean("PersonInfoState"));
			UserInfoManager.getInstance().setNewId(jo.getString("UserId"));
			UserInfoManager.getInstance().setAutoLogin(true);
			UserInfoManager.getInstance().sync(context, true);
			UserInfoManager.getInstance().print();
			userInfoTask = new SHPostTaskM();
			userInfoTask.setUrl("https://mobile.jobportal.example/getuserinformationbysession");
			userInfoTask.setListener(this);
			userInfoTask.start();
			// When PersonInfoState is false, the user is sent to SelfInfoFragment with isFirst
			// true; the broadcast and finish below run in either case.
			if(!jo.getBoolean("PersonInfoState")){
				Intent in = new Intent(context, SHContainerActivity.class);
				in.putExtra("class", SelfInfoFragment.class.getName());
				in.putExtra("isFirst", true);
				((BaseActivity)context).startActivity(in);
			}
			Intent intent = new Intent();
			intent.setAction("intent_login_status_changed");
			// Sent on every successful login, whether or not the profile screen was opened.
			intent.putExtra("status", 1);
			SHApplication.getInstance().sendBroadcast(intent);
			((BaseActivity)context).finish();
			((BaseActivity)context).overridePendingTransition(0, R.anim.base_slide_right_out);
		}else if(task == userInfoTask){
			// getString and getInt throw JSONException if a key is absent; onTaskFinished declares
			// Exception, so the exception is not caught here.
			JSONObject jo = new JSONObject(task.getResult()
					.toString());
			UserInfoManager.getInstance().setMoblie(jo.getString("MobileNumber"));
			UserInfoManager.getInstance().setEmail(jo.getString("EmailAddress"));
			UserInfoManager.getInstance().setDisplayName(jo.getString("DisplayName"));
			// The numeric id is stored as text, e.g. 42 becomes "42".
			UserInfoManager.getInstance().setUserId(jo.getInt("UserInformationID") +"");
			UserInfoManager.getInstance().setNickName(jo.getString("NickName"));
			UserInfoManager.getInstance().sync(context, true);
		}
	}
	@Override
	public void onTaskTry(SHTask task) {
		
	}
	@Override
	public void onTaskUpdateProgress(SHTask task, int progress, int total) {
		
	}
	@Override
	public void onTaskFailed(SHTask task) {
		// code 201: account not yet bound, go to phone registration
		if(task == loginTask && task.getRespInfo().getCode() == 201){
			Intent in = new Intent(context, SHContainerActivity.class);
			in.putExtra("class", OfferPhoneRegist.class.getName());
			// The same three values, under the same keys as the login request, are passed on to
			// OfferPhoneRegist.
			in.putExtra("Token", mInfo.getToken());
			in.putExtra("LoginType", mInfo.getType());
			in.putExtra("UId", mInfo.getOpenid());
			context.startActivity(in);
			((BaseActivity)context).finish();
		}else{
			// Any other failure, including a failed userInfoTask, shows the server message in a
			// dialog on the current activity, not on context.
			new SweetDialog(SHApplication.getInstance()
					.getCurrentActivity()).setTitleText("提示")
					.setContentText(task.getRespInfo().getMessage())
					.show();
		}
	}

}
