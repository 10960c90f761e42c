/*
 * Changes the signed-in user's password. Two switch buttons toggle whether the old and new
 * password fields show their text. validate() checks the input against the locally stored password
 * and CommonUtil's format rule before posting changepassword with both values. A successful reply
 * clears the stored session and password, broadcasts intent_action_finish_password and closes the
 * activity.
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
import android.widget.Toast;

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
import com.sky.widget.material.edittext.MaterialEditText;
import com.sky.widget.material.switchbutton.MaterialSwitchButton;
import com.sky.widget.sweetdialog.SweetDialog;

public class OfferUpdatePassword extends BaseFragment implements ITaskListener {
	@ViewInit(id = R.id.btn_register, onClick = "onClick")
	private Button btnRegister;
	@ViewInit(id = R.id.et_password_old)
	private MaterialEditText mETPassOld;
	@ViewInit(id = R.id.et_password)
	private MaterialEditText mETPassNew;
	@ViewInit(id = R.id.sb_password)
	private MaterialSwitchButton mSBPass;
	@ViewInit(id = R.id.sb_password_new)
	private MaterialSwitchButton mSBPassNew;

	private SHPostTaskM updateTask;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("修改密码");
		setListeners();
	}

	/**
	 * Each switch maps checked to a visible-password input type and unchecked to a masked one.
	 * After the type change, the caret is put back at the end of the text so typing continues
	 * after the existing characters.
	 */
	private void setListeners() {
		mSBPassNew
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (arg1) {
							mETPassNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							mETPassNew.setSelection(mETPassNew.getText()
									.length());
						} else {
							mETPassNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							mETPassNew.setSelection(mETPassNew.getText()
									.length());
						}

					}

				});
		mSBPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					mETPassOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mETPassOld.setSelection(mETPassOld.getText().length());
				} else {
					mETPassOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mETPassOld.setSelection(mETPassOld.getText().length());
				}

			}

		});
	}

	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			validate();
			break;

		default:
			break;
		}
	}

	/**
	 * 验证
	 */
	private void validate() {
		String oldPass = mETPassOld.getText().toString().trim();
		if (oldPass == null || "".equals(oldPass)) {
			SHToast.showToast(getActivity(), "请输入原始密码", Toast.LENGTH_SHORT);
			return;
		} else if (!oldPass
				.equals(UserInfoManager.getInstance().getPassword())) {
			SHToast.showToast(getActivity(), "原始密码输入错误", Toast.LENGTH_SHORT);
			return;
		}
		String newPass = mETPassNew.getText().toString().trim();
		if (newPass == null || "".equals(newPass)) {
			SHToast.showToast(getActivity(), "请输入新密码", Toast.LENGTH_SHORT);
			return;
		}
		// The comparison ignores case: "Abc123" as new and "abc123" as old are rejected as the
		// same.
		if (newPass.equalsIgnoreCase(oldPass)) {
			SHToast.showToast(getActivity(),
					"新密码不能和旧密码相同", Toast.LENGTH_SHORT);
			return;
		}
		// The allowed format is whatever CommonUtil.isSuitPassword accepts; the toast does not say
		// which rule failed.
		if (!CommonUtil.isSuitPassword(newPass)) {
			SHToast.showToast(getActivity(), "您输入的新密码" + "格式输入有误",
					Toast.LENGTH_SHORT);
			return;
		}

		// The dialog stays up until onTaskFinished or onTaskFailed dismisses it.
		SHDialog.ShowProgressDiaolg(getActivity(), "请稍后...");
		// 请求接口
		updateTask = new SHPostTaskM();
		updateTask.setUrl("https://mobile.jobsite.example/changepassword");
		updateTask.getTaskArgs().put("oldpassword", oldPass);
		updateTask.getTaskArgs().put("newpassword", newPass);
		updateTask.setListener(this);
		updateTask.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update_password,
				container, false);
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
		SHDialog.dismissProgressDiaolg();
		// Logs the raw reply under the tag "sysy".
		Log.d("sysy", task.getResult().toString());
		SHToast.showToast(getActivity(), "修改密码成功", Toast.LENGTH_SHORT);
		// The session is set to an empty string and the stored password is cleared, then both are
		// synced through UserInfoManager.
		SHEnvironment.getInstance().setSession("");
		UserInfoManager.getInstance().setPassword("");
		UserInfoManager.getInstance().sync(getActivity(), true);
		// 发送广播通知密码已修改
		Intent intent = new Intent();
		// Notifies other screens that the password has changed, before this activity closes.
		intent.setAction("intent_action_finish_password");
		getActivity().sendBroadcast(intent);
		getActivity().finish();
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		// Shows the message from the task's response info under the title "提示".
		SweetDialog dialog = new SweetDialog(getActivity(), 1);
		dialog.setTitleText("提示");
		dialog.setContentText(task.getRespInfo().getMessage());
		dialog.show();
	}
}
