/*
 * Resets a forgotten password by mobile number with a code request and a change request, both
 * answered through this fragment's ITaskListener callbacks. onTaskFinished tells the two apart by
 * comparing the task with getYZMTask and updateTask. When a code has been sent, the number field
 * is disabled and a SmsContentUtil observer bound to the code field is registered on the SMS
 * provider, replacing any earlier one; onDestroy unregisters it. A successful change clears the
 * session and saved password, broadcasts "intent_action_finish_password" and finishes the
 * activity.
 */
package com.quavalor.offer.more.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.service.SmsContentUtil;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.TimerButton;
import com.sky.widget.material.edittext.MaterialEditText;
import com.sky.widget.material.switchbutton.MaterialSwitchButton;
import com.sky.widget.sweetdialog.SweetDialog;

public class OfferFindByPhone extends BaseFragment implements ITaskListener {

	@ViewInit(id = R.id.btn_timer, onClick = "onClick")
	private TimerButton mBtnValidate;

	@ViewInit(id = R.id.et_username)
	private MaterialEditText mEtUsername;

	@ViewInit(id = R.id.et_validate)
	private MaterialEditText mEtValidate;

	@ViewInit(id = R.id.et_password)
	private MaterialEditText mEtPassword;

	@ViewInit(id = R.id.sb_password)
	private MaterialSwitchButton mSbPassword;

	@ViewInit(id = R.id.btn_register, onClick = "onClick")
	private Button mBtnRegister;

	private SHPostTaskM getYZMTask;
	private SHPostTaskM updateTask;
	/**
	 * At most one observer is registered at a time: the previous one is unregistered before a new
	 * one is made, and onDestroy unregisters the last one.
	 */
	private SmsContentUtil smsContent;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("手机找回密码");
		// Pre-fills the number from UserInfoManager, so a user whose number is known only has to
		// request a code.
		mEtUsername.setText(UserInfoManager.getInstance().getMoblie());
		setListeners();
	}

	private void setListeners() {
		mSbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mEtPassword.setSelection(mEtPassword.getText().length());
				} else {
					mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mEtPassword.setSelection(mEtPassword.getText().length());
				}
			}
		});
	}

	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_timer:
			requestYZM();
			break;
		case R.id.btn_register:
			// Flag 1 makes validate require the code and a password in addition to the number.
			validate(1);
			break;
		}
	}

	private void requestYZM() {
		String phone = mEtUsername.getText().toString().trim();
		if (phone == null || "".equals(phone)) {
			SHToast.showToast(getActivity(), "请输入手机号", 0);
		} else if (!CommonUtil.isMobile(phone)) {
			SHToast.showToast(getActivity(), "您输入的是手机号码么？可别逗我", 0);
		} else {
			// The countdown starts before the request is posted, so it runs even if the request
			// fails.
			mBtnValidate.start();
			getYZMTask = new SHPostTaskM();
			getYZMTask.setUrl("https://api.jobapp.example/getverifycode");
			getYZMTask.getTaskArgs().put("MobileNumber", phone);
			getYZMTask.setListener(this);
			getYZMTask.start();
		}
	}

	/**
	 * The number is checked for every flag, but the code and password are checked only when flag
	 * is 1. With any other flag, the request would be posted with whatever the code and password
	 * fields hold, even empty text. Each failed check shows one toast and returns before any
	 * dialog or request.
	 */
	private void validate(int flag) {
		String phone = mEtUsername.getText().toString().trim();

		String validate = mEtValidate.getText().toString().trim();

		String password = mEtPassword.getText().toString().trim();

		if (CommonUtil.isEmpty(phone)) {
			SHToast.showToast(getActivity(), "请输入手机号码", 1000);
			return;
		} else if (!CommonUtil.isMobile(phone)) {
			SHToast.showToast(getActivity(), "您输入的手机号码正确么？别逗我", 1000);
			return;
		}
		if (flag == 1) {
			if (CommonUtil.isEmpty(validate)) {
				SHToast.showToast(getActivity(), "请输入验证码", 1000);
				return;
			}
			if (CommonUtil.isEmpty(password)) {
				SHToast.showToast(getActivity(), "请输入密码", 1000);
				return;
			} else if (!CommonUtil.isSuitPassword(password)) {
				SHToast.showToast(getActivity(), "密码格式有误哦", 1000);
				return;
			}
		}
		SHDialog.ShowProgressDiaolg(getActivity(), "请稍后...");
		updateTask = new SHPostTaskM();
		updateTask.setUrl("https://api.jobapp.example/changepasswordbyvcode");
		updateTask.getTaskArgs().put("mobilenumber", phone);
		updateTask.getTaskArgs().put("newpassword", password);
		updateTask.getTaskArgs().put("verifycode", validate);
		updateTask.setListener(this);
		updateTask.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_by_phone, container, false);
		return view;
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		Log.d("sysy", task.getResult().toString());
		// Compared by identity, so only the latest code request takes this branch.
		if (task == getYZMTask) {
			mEtUsername.setEnabled(false);
			// 动态注册一个内容观察者，获取验证码
			if (smsContent != null) {
				// Drops the observer from an earlier code request first, so repeated requests
				// leave only the newest one attached.
				getActivity().getContentResolver().unregisterContentObserver(smsContent);
			}
			smsContent = new SmsContentUtil(getActivity(), new Handler(), mEtValidate);
			// Passing true also notifies the observer of changes under descendant URIs of the SMS
			// provider, not only the exact URI.
			getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
					smsContent);
		} else if (task == updateTask) {
			SHToast.showToast(getActivity(), "密码修改成功", 0);
			// Clears the session and saved password, syncs UserInfoManager, then broadcasts before
			// finish so receivers of this action can react.
			SHEnvironment.getInstance().setSession("");
			UserInfoManager.getInstance().setPassword("");
			UserInfoManager.getInstance().sync(getActivity(), true);
			Intent intent = new Intent();
			intent.setAction("intent_action_finish_password");
			getActivity().sendBroadcast(intent);
			getActivity().finish();
		}
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int current, int total) {
	}

	@Override
	public void onTaskFailed(SHTask task) {
		// Serves both requests by showing the server message from getRespInfo in a dialog; the
		// input fields stay as entered for another try.
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// smsContent is null when no code was ever sent, and then nothing is unregistered.
		// Otherwise unregistering stops the content resolver from holding the observer after the
		// fragment is destroyed.
		if (smsContent != null) {
			getActivity().getContentResolver().unregisterContentObserver(smsContent);
		}
	}
}
