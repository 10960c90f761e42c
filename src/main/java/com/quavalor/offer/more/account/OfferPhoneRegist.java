/*
 * Binds a phone number to the account behind a login whose Token, LoginType and UId arrive as
 * extras on the host activity's intent. The timer button sends a verification-code request, and
 * the register button sends the binding request. Both go through SHPostTaskM with this fragment as
 * listener, and onTaskFinished tells the replies apart by comparing the finished task with the
 * three task fields. A successful bind stores the returned session and user id, starts a profile
 * fetch, may open the personal-info form, broadcasts a login-status change and closes the
 * activity.
 */
package com.quavalor.offer.more.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.quavalor.base.BaseActivity;
import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.R;
import com.quavalor.offer.resume.SelfInfoFragment;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.TimerButton;
import com.sky.widget.material.edittext.MaterialEditText;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONObject;

public class OfferPhoneRegist extends BaseFragment implements ITaskListener,
		View.OnClickListener {
	/**
	 * Bound by ViewInit to the layout view and to onClick; start() is called on it only after the
	 * phone number passes both checks in requestYZM.
	 */
	@ViewInit(id = R.id.btn_timer, onClick = "onClick")
	private TimerButton mBtnValidate;
	@ViewInit(id = R.id.btn_register, onClick = "onClick")
	private Button mBtnRegister;
	@ViewInit(id = R.id.et_validate)
	private MaterialEditText mEtValidate;
	@ViewInit(id = R.id.et_username)
	private MaterialEditText mEtUsername;

	/**
	 * Each task field keeps the latest request of its kind, so onTaskFinished can match a reply by
	 * reference; every new request replaces the earlier instance.
	 */
	private SHPostTaskM getYZMTask;
	private SHPostTaskM updateTask;
	private SHPostTaskM userInfoTask;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("手机注册");
		// Prefills the number already held by UserInfoManager so the user usually only needs the
		// code.
		mEtUsername.setText(UserInfoManager.getInstance().getMoblie());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_timer:
			requestYZM();
			break;
		case R.id.btn_register:
			// Code type 1 makes the verification code mandatory before the bind request is sent.
			validate(1);
			break;

		default:
			break;
		}
	}

	/**
	 * 请求验证码
	 */
	private void requestYZM() {
		String phone = mEtUsername.getText().toString().trim();
		// Both checks run before mBtnValidate.start(), so bad input neither starts the button nor
		// sends a request.
		if (phone == null || "".equals(phone)) {
			SHToast.showToast(getActivity(), "请输入手机号", Toast.LENGTH_SHORT);
			return;
		}
		if (!CommonUtil.isMobile(phone)) {
			SHToast.showToast(getActivity(), "您输入的是手机号码么？可别逗我",
					Toast.LENGTH_SHORT);
			return;
		}
		mBtnValidate.start();
		// 请求接口
		getYZMTask = new SHPostTaskM();
		getYZMTask.setUrl("https://mobile.jobsite.example/getverifycode");
		getYZMTask.getTaskArgs().put("MobileNumber", phone);
		getYZMTask.setListener(this);
		getYZMTask.start();

	}

	/**
	 * 校验输入并绑定手机号，codeType 为 1 时要求填写验证码
	 */
	private void validate(int codeType) {
		String phone = mEtUsername.getText().toString().trim();
		String validate = mEtValidate.getText().toString().trim();
		if (CommonUtil.isEmpty(phone)) {
			SHToast.showToast(getActivity(), "请输入手机号码", 1000);
			return;
		} else if (!CommonUtil.isMobile(phone)) {
			SHToast.showToast(getActivity(), "您输入的手机号码正确么？别逗我", 1000);
			return;
		} else if (codeType == 1) {
			if (CommonUtil.isEmpty(validate)) {
				SHToast.showToast(getActivity(), "请输入验证码", 1000);
				return;
			}
		}
		// The dialog is dismissed in onTaskFinished or onTaskFailed.
		SHDialog.ShowProgressDiaolg(getActivity(), "请稍后...");
		// 请求接口
		updateTask = new SHPostTaskM();
		updateTask.setUrl("https://mobile.jobsite.example/oauthbinding");
		updateTask.getTaskArgs().put("MobileNumber", phone);
		updateTask.getTaskArgs().put("VerifyCode", validate);
		// These three values come from the host activity's intent; getStringExtra yields null for
		// an absent extra.
		updateTask.getTaskArgs().put("Token",
				getActivity().getIntent().getStringExtra("Token"));
		updateTask.getTaskArgs().put("LoginType",
				getActivity().getIntent().getStringExtra("LoginType"));
		updateTask.getTaskArgs().put("UId",
				getActivity().getIntent().getStringExtra("UId"));
		updateTask.getTaskArgs().put("RegisterFrom", "安卓");
		// Joined as province, dash, city: province "A" and city "B" give "A-B".
		updateTask.getTaskArgs().put(
				"RegisterCity",
				Location.getInstance().getPro() + "-"
						+ Location.getInstance().getCity());
		updateTask.setListener(this);
		updateTask.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phone_regist, container,
				false);
		return view;
	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int count, int total) {
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		// Runs for every task kind, including the code request, which opened no dialog.
		SHDialog.dismissProgressDiaolg();
		if (task == getYZMTask) {
			// Once a code is sent, the number is locked, so the bind request uses the number the
			// code went to.
			mEtUsername.setEnabled(false);
		} else if (task == updateTask) {
			// A reply missing any of the keys read below throws JSONException, which leaves this
			// method before the broadcast and finish.
			JSONObject json = new JSONObject(task.getResult().toString());
			SHEnvironment.getInstance().setSession(json.getString("SessionId"));
			UserInfoManager.getInstance().setPersonInfoState(
					json.getBoolean("PersonInfoState"));
			UserInfoManager.getInstance().setNewId(json.getString("UserId"));
			UserInfoManager.getInstance()
					.sync(getActivity(), true);
			UserInfoManager.getInstance().print();
			// The profile fetch sends no arguments of its own and is started after the new session
			// has been stored above.
			userInfoTask = new SHPostTaskM();
			userInfoTask.setUrl("https://mobile.jobsite.example/getuserinformationbysession");
			userInfoTask.setListener(this);
			userInfoTask.start();
			// PersonInfoState false opens SelfInfoFragment inside SHContainerActivity with isFirst
			// set, before this activity finishes.
			if (!json.getBoolean("PersonInfoState")) {

				// 跳转到个人信息补填界面
				Intent intent = new Intent(getActivity(),
						SHContainerActivity.class);
				intent.putExtra("class", SelfInfoFragment.class.getName());
				intent.putExtra("isFirst", true);
				((BaseActivity) getActivity()).startActivity(intent);
			}
			// 发送登录状态变更广播并关闭当前页面
			Intent intent = new Intent();
			intent.setAction("intent_login_status_changed");
			// Status 1 is the value receivers of intent_login_status_changed get for this
			// successful bind.
			intent.putExtra("status", 1);
			getActivity().sendBroadcast(intent);
			getActivity().finish();
			// Enter animation 0 means none; the closing screen slides out to the right.
			getActivity().overridePendingTransition(0,
					R.anim.base_slide_right_out);
		} else if (task == userInfoTask) {
			JSONObject json = new JSONObject(task.getResult().toString());
			UserInfoManager.getInstance().setMoblie(json.getString("MobileNumber"));
			UserInfoManager.getInstance().setEmail(json.getString("EmailAddress"));
			UserInfoManager.getInstance().setDisplayName(json.getString("DisplayName"));
			// The numeric id is stored as text by concatenation: 42 becomes "42".
			UserInfoManager.getInstance().setUserId(json.getInt("UserInformationID") + "");
			UserInfoManager.getInstance().setNickName(json.getString("NickName"));
			UserInfoManager.getInstance().sync(getActivity(), true);
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		// Returns early when the fragment is detached, since the dialog needs an activity context.
		if (getActivity() == null) {
			return;
		}
		SweetDialog dialog = new SweetDialog(getActivity(), 1);
		dialog.setTitleText("提示");
		dialog.setContentText(task.getRespInfo().getMessage());
		dialog.show();
	}
}
