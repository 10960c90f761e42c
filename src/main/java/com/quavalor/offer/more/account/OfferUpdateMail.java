/*
 * Lets a signed-in user change their email address. The old address is prefilled from
 * UserInfoManager, both fields are checked for presence and format, and a changemailbysessionid
 * request carries the old and new addresses. On success the new address is stored locally, a
 * refresh broadcast is sent and the activity closes. On failure the server's message appears in a
 * dialog.
 */
package com.quavalor.offer.more.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.material.edittext.MaterialMailAutoEditText;
import com.sky.widget.sweetdialog.SweetDialog;

public class OfferUpdateMail extends BaseFragment implements ITaskListener {
	@ViewInit(id = R.id.btn_register, onClick = "onClick")
	private Button mBtnRegister;
	@ViewInit(id = R.id.et_mail_old)
	private MaterialMailAutoEditText mEtMailOld;
	@ViewInit(id = R.id.et_mail_new)
	private MaterialMailAutoEditText mEtMailNew;

	private SHPostTaskM updateTask;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("修改电子邮箱");
		mEtMailOld.setText(UserInfoManager.getInstance().getEmail());
		// Both fields get the same drop-down background for their address suggestions.
		mEtMailOld.setDropDownBackgroundDrawable(getActivity().getResources()
				.getDrawable(R.drawable.bg_dropdown));
		mEtMailNew.setDropDownBackgroundDrawable(getActivity().getResources()
				.getDrawable(R.drawable.bg_dropdown));
	}

	/**
	 * Reached through the onClick name in mBtnRegister's ViewInit annotation; this class does not
	 * implement View.OnClickListener.
	 */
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
		String oldmail = mEtMailOld.getText().toString().trim();
		// Checks run in order: old empty, new empty, old format, new format. The first failure
		// shows its toast and stops, and both format failures share one message.
		if (oldmail == null || "".equals(oldmail)) {
			SHToast.showToast(getActivity(), "请输入旧邮箱", Toast.LENGTH_SHORT);
			return;
		}
		String newmail = mEtMailNew.getText().toString().trim();
		if (newmail == null || "".equals(newmail)) {
			SHToast.showToast(getActivity(), "请输入新邮箱", Toast.LENGTH_SHORT);
			return;
		} else if (!CommonUtil.isEmail(oldmail)) {
			SHToast.showToast(getActivity(), "亲您输入的是邮箱吗？", Toast.LENGTH_SHORT);
			return;
		} else if (!CommonUtil.isEmail(newmail)) {
			SHToast.showToast(getActivity(), "亲您输入的是邮箱吗？", Toast.LENGTH_SHORT);
			return;
		}
		// The dialog stays up until onTaskFinished or onTaskFailed dismisses it.
		SHDialog.ShowProgressDiaolg(getActivity(), "请稍后...");
		// 请求接口
		updateTask = new SHPostTaskM();
		updateTask.setUrl("https://mobile.jobsite.example/changemailbysessionid");
		updateTask.getTaskArgs().put("oldemailaddress", oldmail);
		updateTask.getTaskArgs().put("emailaddress", newmail);
		updateTask.setListener(this);
		updateTask.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update_mail, container,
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
		SHDialog.dismissProgressDiaolg();
		// Logs the raw reply under the tag "sysy".
		Log.d("sysy", task.getResult().toString());
		SHToast.showToast(getActivity(), "修改成功", Toast.LENGTH_SHORT);
		// Stores the address as it now reads in the field, trimmed the same way as in validate().
		UserInfoManager.getInstance().setEmail(mEtMailNew.getText().toString().trim());
		UserInfoManager.getInstance().sync(getActivity(), true);
		// 发送广播刷新个人信息
		Intent intent = new Intent();
		// Sent so that screens showing personal info can reload the changed address.
		intent.setAction("intent_action_refresh_selfinfo");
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
