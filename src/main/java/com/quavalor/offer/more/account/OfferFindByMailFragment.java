/*
 * Resets a forgotten password by e-mail in two network steps. The timer button calls requestYZM,
 * which checks the address, starts the countdown and posts the address to request a verification
 * code. The submit button calls validate, which checks the address, code and new password before
 * posting all three to change the password. Both requests report back to this fragment as
 * ITaskListener, and onTaskFinished tells them apart by comparing the task with the getYZMTask and
 * updateTask fields. A successful change clears the stored session and password, broadcasts
 * "intent_action_finish_password" and finishes the hosting activity.
 */
package com.quavalor.offer.more.account;

import android.content.Intent;
import android.os.Bundle;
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
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.TimerButton;
import com.sky.widget.material.edittext.MaterialEditText;
import com.sky.widget.material.edittext.MaterialMailAutoEditText;
import com.sky.widget.material.switchbutton.MaterialSwitchButton;
import com.sky.widget.sweetdialog.SweetDialog;

public class OfferFindByMailFragment extends BaseFragment implements ITaskListener {

	/**
	 * The onClick attribute names the private onClick method below, which serves both this button
	 * and the timer button by switching on the view id.
	 */
	@ViewInit(id = R.id.btn_register, onClick = "onClick")
	private Button mBtnRegister;

	@ViewInit(id = R.id.et_mail)
	private MaterialMailAutoEditText mEtMail;

	@ViewInit(id = R.id.et_password)
	private MaterialEditText mEtPassword;

	@ViewInit(id = R.id.et_validate)
	private MaterialEditText mEtValidate;

	@ViewInit(id = R.id.btn_timer, onClick = "onClick")
	private TimerButton mBtnTimer;

	@ViewInit(id = R.id.sb_password)
	private MaterialSwitchButton mSbPassword;

	/**
	 * Each field holds the most recent request of its kind, and onTaskFinished and its siblings
	 * compare tasks by identity. A newer request therefore replaces the older one, and a late
	 * callback from a replaced task matches neither field.
	 */
	private SHPostTaskM getYZMTask;
	private SHPostTaskM updateTask;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("邮箱找回密码");
		mEtMail.setDropDownBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_dropdown));
		setListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_by_mail, container, false);
		return view;
	}

	private void setListeners() {
		mSbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Either branch changes the input type and then calls setSelection with the text
				// length, which puts the cursor at the end of the text already typed.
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
			validate();
			break;

		default:
			break;
		}
	}

	private void requestYZM() {
		// A blank address after trimming gets one toast, and one that fails CommonUtil.isEmail
		// gets another. Only an address that passes both starts the countdown and sends the
		// request.
		String mail = mEtMail.getText().toString().trim();
		if (mail == null || "".equals(mail)) {
			SHToast.showToast(getActivity(), "请输入邮箱", 0);
		} else if (!CommonUtil.isEmail(mail)) {
			SHToast.showToast(getActivity(), "亲您输入的是邮箱吗？", 0);
		} else {
			// The countdown starts before the request is sent, so it keeps running even if the
			// request then fails.
			mBtnTimer.start();
			getYZMTask = new SHPostTaskM();
			getYZMTask.setUrl("https://api.jobapp.example/getmailverifycode");
			getYZMTask.getTaskArgs().put("EmailAddress", mail);
			getYZMTask.setListener(this);
			getYZMTask.start();
		}
	}

	/**
	 * Checks run in order: address, then code, then new password. The first failure shows its
	 * toast and stops, so a valid address with an empty code never reaches the password check. The
	 * progress dialog shown before posting is closed in onTaskFinished or onTaskFailed.
	 */
	private void validate() {
		String mail = mEtMail.getText().toString().trim();
		if (mail == null || "".equals(mail)) {
			SHToast.showToast(getActivity(), "请输入邮箱", 0);
		} else if (!CommonUtil.isEmail(mail)) {
			SHToast.showToast(getActivity(), "亲您输入的是邮箱吗？", 0);
		} else {
			String validate = mEtValidate.getText().toString().trim();
			if (validate == null || "".equals(validate)) {
				SHToast.showToast(getActivity(), "请输入验证码", 0);
			} else {
				// The password is trimmed before CommonUtil.isSuitPassword checks it and before it
				// is sent, so leading or trailing spaces are not part of it.
				String newpwd = mEtPassword.getText().toString().trim();
				if (newpwd == null || "".equals(newpwd)) {
					SHToast.showToast(getActivity(), "请输入新密码", 0);
				} else if (!CommonUtil.isSuitPassword(newpwd)) {
					SHToast.showToast(getActivity(), "您的密码格式输入有误", 0);
				} else {
					SHDialog.ShowProgressDiaolg(getActivity(), "请稍后...");
					updateTask = new SHPostTaskM();
					updateTask.setUrl("https://api.jobapp.example/changepasswordbymailvcode");
					updateTask.getTaskArgs().put("emailaddress", mail);
					updateTask.getTaskArgs().put("newpassword", newpwd);
					updateTask.getTaskArgs().put("verifycode", validate);
					updateTask.setListener(this);
					updateTask.start();
				}
			}
		}
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		// Runs for every finished task, including the code request, which opens no dialog itself.
		SHDialog.dismissProgressDiaolg();
		Log.d("sysy", task.getResult().toString());
		if (task == getYZMTask) {
			// Once a code has been sent, the address field is disabled, so validate later reads
			// the same address the code went to.
			mEtMail.setEnabled(false);
		} else if (task == updateTask) {
			SHToast.showToast(getActivity(), "密码修改成功", 0);
			// Clears the session and the saved password, then syncs UserInfoManager, so the old
			// credentials are not kept after the change. The broadcast is sent before finish so
			// any receiver registered for this action can react.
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
		// Used for both requests. It shows the message from task.getRespInfo() in a dialog and
		// leaves every field as entered, so the user can correct the input and try again.
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskTry(SHTask task) {
	}
}
