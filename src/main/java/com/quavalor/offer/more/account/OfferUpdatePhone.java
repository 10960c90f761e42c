/*
 * Lets the user change their bound mobile number by confirming the registration email and an SMS
 * code. Typing an 11-character number sends a validation request, the timer button requests a
 * code, and the submit button checks the inputs locally before posting email, number and code.
 * Every request reports back to this fragment's task callbacks, which tell them apart by comparing
 * against the stored task fields. A sent code locks the phone field and starts watching SMS for
 * the code. A successful update stores the new number, syncs user info, broadcasts a refresh
 * action and closes the activity.
 */
package com.quavalor.offer.more.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.service.SmsContentUtil;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.TimerButton;
import com.sky.widget.material.edittext.MaterialEditText;
import com.sky.widget.material.edittext.MaterialMailAutoEditText;
import com.sky.widget.sweetdialog.SweetDialog;

/**
 * 修改手机号码
 */
public class OfferUpdatePhone extends BaseFragment implements ITaskListener {
	@ViewInit(id = R.id.et_phone_new)
	private MaterialEditText mETPhone;
	@ViewInit(id = R.id.et_validate)
	private MaterialEditText mEtValidate;
	@ViewInit(id = R.id.et_mail)
	private MaterialMailAutoEditText mEtMail;
	@ViewInit(onClick = "onClick", id = R.id.btn_register)
	private Button mBtnRegister;
	@ViewInit(onClick = "onClick", id = R.id.btn_timer)
	private TimerButton mBtnTimer;
	/**
	 * Kept only so onTaskFinished can recognise these requests by identity; each new request
	 * replaces the field, so only the latest of each kind is matched.
	 */
	private SHPostTaskM getYZMTask;
	private SHPostTaskM updateTask;
	/**
	 * Null until the first code request succeeds; from then on it holds the one registered SMS
	 * observer.
	 */
	private SmsContentUtil smsContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update_phone, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		mDetailTitlebar.setTitle("修改手机号码");
		// Pre-fills the email from stored user info so the user usually only has to confirm it.
		mEtMail.setText(UserInfoManager.getInstance().getEmail());
		mETPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = mETPhone.getText().toString().trim();
				// Only the length is checked here, and afterTextChanged runs on every edit, so
				// each edit that leaves exactly 11 characters sends another request (e.g. typing
				// the 11th digit, or replacing one digit of a full number).
				if (phone.length() == 11) {
					requestPhoneValidate();
				}
			}
		});
	}

	/**
	 * 手机验证
	 */
	private void requestPhoneValidate() {
		// This task is not kept in a field, so on success onTaskFinished matches neither branch
		// and only dismisses the dialog and logs; on failure the server message is shown.
		SHPostTaskM task = new SHPostTaskM();
		task.setUrl("https://mobile.jobapp.example/validateuser");
		task.getTaskArgs().put("mobile", mETPhone.getText().toString().trim());
		task.setListener(this);
		task.start();
	}

	/**
	 * 验证码
	 */
	private void requestYZM() {
		String phone = mETPhone.getText().toString().trim();
		if (phone != null && !"".equals(phone)) {
			if (!CommonUtil.isMobile(phone)) {
				SHToast.showToast(getActivity(), "亲您输入的是手机号吗？", 0);
			} else {
				// The countdown starts before the request is sent, so it runs even if the request
				// later fails.
				mBtnTimer.start();
				getYZMTask = new SHPostTaskM();
				getYZMTask.setUrl("https://mobile.jobapp.example/getverifycode");
				getYZMTask.getTaskArgs().put("MobileNumber", phone);
				getYZMTask.setListener(this);
				getYZMTask.start();
			}
		} else {
			SHToast.showToast(getActivity(), "请输入手机号", 0);
		}
	}

	/**
	 * 修改电话号码
	 */
	private void validate() {
		// Checks run in order: empty email, empty phone, empty code, phone format, then email
		// format. The first one that fails shows its toast and nothing is sent.
		String phone = mETPhone.getText().toString().trim();
		String email = mEtMail.getText().toString().trim();
		if (email == null || "".equals(email)) {
			SHToast.showToast(getActivity(), "请输入注册时邮箱", 0);
			return;
		}
		if (phone == null || "".equals(phone)) {
			SHToast.showToast(getActivity(), "请输入手机号", 0);
			return;
		}
		String validate = mEtValidate.getText().toString().trim();
		if (validate == null || "".equals(validate)) {
			SHToast.showToast(getActivity(), "请输入验证码", 0);
			return;
		}
		if (!CommonUtil.isMobile(phone)) {
			SHToast.showToast(getActivity(), "亲您输入的是手机号吗？", 0);
		} else if (!CommonUtil.isEmail(email)) {
			SHToast.showToast(getActivity(), "亲您输入的是邮箱吗？", 0);
		} else {
			// Shown only when the update is actually sent; both task callbacks dismiss it.
			SHDialog.ShowProgressDiaolg(getActivity(), "请稍候...");
			updateTask = new SHPostTaskM();
			updateTask.setUrl("https://mobile.jobapp.example/changemobilebymail");
			updateTask.getTaskArgs().put("EmailAddress", email);
			updateTask.getTaskArgs().put("MobileNumber", phone);
			updateTask.getTaskArgs().put("VerifyCode", validate);
			updateTask.setListener(this);
			updateTask.start();
		}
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

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		// Dismissed for every finished task, including ones that never showed a dialog.
		SHDialog.dismissProgressDiaolg();
		Log.d("sysy", task.getResult().toString());
		if (task == getYZMTask) {
			// Locks the number so it cannot be edited after the code has been sent to it.
			mETPhone.setEnabled(false);
			// Watches the SMS content provider so the incoming code can be written into the code
			// field; each code request replaces the previous observer, and the last is released at destroy.
			if (smsContent != null) {
				getActivity().getContentResolver().unregisterContentObserver(smsContent);
			}
			smsContent = new SmsContentUtil(getActivity(), new Handler(), mEtValidate);
			getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
		} else if (task == updateTask) {
			SHToast.showToast(getActivity(), "修改成功", 0);
			// Stores the trimmed text of the now-disabled phone field as the user's number, then
			// syncs.
			UserInfoManager.getInstance().setMoblie(mETPhone.getText().toString().trim());
			UserInfoManager.getInstance().sync(getActivity(), true);
			Intent refreshIntent = new Intent();
			// Listeners for this action can reload the profile shown elsewhere.
			refreshIntent.setAction("intent_action_refresh_selfinfo");
			getActivity().sendBroadcast(refreshIntent);
			getActivity().finish();
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int pos, int total) {
	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the observer registered by the last successful code request, if any.
		if (smsContent != null) {
			getActivity().getContentResolver().unregisterContentObserver(smsContent);
		}
	}
}
