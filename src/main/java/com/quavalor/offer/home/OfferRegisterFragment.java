/*
 * Phone-number registration screen. The timer button checks the number and posts it to get a
 * verification code. The register button checks the number, code, password and agreement box,
 * shows a progress dialog, and posts the fields together with the located province and city. Both
 * tasks report back to this fragment. Only the register result is acted on: the session and user
 * data are stored, a login status change is broadcast, and the activity finishes. Any failure
 * shows the response message.
 */
package com.quavalor.offer.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.R;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.TimerButton;
import com.sky.widget.material.edittext.MaterialEditText;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONObject;

/**
 * desc:手机号注册
 */
public class OfferRegisterFragment extends BaseFragment implements ITaskListener {
	/**
	 * Views are bound by the ViewInit ids; the three that set onClick name the private onClick
	 * method below.
	 */
	@ViewInit(id = R.id.et_username)
	private MaterialEditText mEtUsername;
	@ViewInit(id = R.id.et_validate)
	private MaterialEditText mEtValidate;
	@ViewInit(id = R.id.et_password)
	private MaterialEditText mEtPassword;
	@ViewInit(id = R.id.btn_timer, onClick = "onClick")
	private TimerButton mBtnTimer;
	@ViewInit(id = R.id.cb_agree)
	private CheckBox mCbAgree;
	@ViewInit(id = R.id.tv_agreement, onClick = "onClick")
	private TextView mTvAgreement;
	@ViewInit(id = R.id.btn_register, onClick = "onClick")
	private Button mBtnRegister;

	/**
	 * Kept in fields so onTaskFinished can tell the register reply from the code reply by
	 * identity.
	 */
	private SHPostTaskM codeTask;
	private SHPostTaskM registerTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("注册");
		mDetailTitlebar.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * The phone is read first because both the timer and register branches need it; the agreement
	 * branch ignores it.
	 */
	private void onClick(View v) {
		String phone = mEtUsername.getText().toString().trim();
		switch (v.getId()) {
		case R.id.tv_agreement:
			Intent intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class", OfferAgreementFragment.class.getName());
			startActivity(intent);
			break;
		case R.id.btn_timer:
			if (!CommonUtil.isMobile(phone)) {
				SHToast.showToast(getActivity(), "请输入正确的手机号码");
				return;
			}
			// The countdown starts before the request is sent, so it runs even when getting the
			// code fails.
			mBtnTimer.start();
			codeTask = new SHPostTaskM();
			codeTask.setUrl("https://mobile.jobsite.example/getverifycode");
			codeTask.getTaskArgs().put("MobileNumber", phone);
			codeTask.setListener(this);
			codeTask.start();
			break;
		case R.id.btn_register:
			String password = mEtPassword.getText().toString().trim();
			// Checks run in order, and only the first failing one is shown.
			if (!CommonUtil.isMobile(phone)) {
				SHToast.showToast(getActivity(), "请输入正确的手机号码");
			} else if (CommonUtil.isEmpty(mEtValidate.getText().toString().trim())) {
				SHToast.showToast(getActivity(), "请输入验证码");
			} else if (!CommonUtil.isSuitPassword(password)) {
				SHToast.showToast(getActivity(), "密码为6-16位字母或数字");
			} else if (!mCbAgree.isChecked()) {
				SHToast.showToast(getActivity(), "请先阅读并同意用户注册协议");
			} else {
				SHDialog.ShowProgressDiaolg(getActivity(), "正在注册...");
				registerTask = new SHPostTaskM();
				registerTask.setUrl("https://mobile.jobsite.example/registerbyvcode");
				registerTask.getTaskArgs().put("MobileNumber", phone);
				registerTask.getTaskArgs().put("VerifyCode", mEtValidate.getText().toString().trim());
				registerTask.getTaskArgs().put("Password", password);
				registerTask.getTaskArgs().put("RoleID", "jobhunter");
				registerTask.getTaskArgs().put("RegisterFrom", "安卓");
				// Province and city joined by a hyphen, e.g. Guangdong and Shenzhen give
				// "Guangdong-Shenzhen".
				registerTask.getTaskArgs().put("RegisterCity", Location.getInstance().getPro() + "-" + Location.getInstance().getCity());
				registerTask.setListener(this);
				registerTask.start();
			}
			break;
		}
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		// Dismissed for both tasks, including the code task, which never showed a dialog.
		SHDialog.dismissProgressDiaolg();
		// A finished code request needs nothing more.
		if (task == registerTask) {
			// 注册即登录：保存账号，通知各页面登录状态变化（登录页随之关闭）
			JSONObject json = new JSONObject(task.getResult().toString());
			SHEnvironment.getInstance().setSession(json.getString("SessionId"));
			// Name and password are read again from the fields, so whatever the fields hold when
			// the reply arrives is what gets saved.
			UserInfoManager.getInstance().setName(mEtUsername.getText().toString().trim());
			UserInfoManager.getInstance().setPassword(mEtPassword.getText().toString().trim());
			UserInfoManager.getInstance().setNewId(json.getString("UserId"));
			UserInfoManager.getInstance().setPersonInfoState(json.getBoolean("PersonInfoState"));
			UserInfoManager.getInstance().setAutoLogin(true);
			UserInfoManager.getInstance().sync(getActivity(), true);
			Intent intent = new Intent("intent_login_status_changed");
			intent.putExtra("status", 1);
			getActivity().sendBroadcast(intent);
			getActivity().finish();
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		// Either task's failure shows the response message in a dialog.
		new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int cur, int total) {
	}

	@Override
	public void onTaskTry(SHTask task) {
	}
}
