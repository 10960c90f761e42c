/*
 * Collects a feedback message and a mobile number, checks them, and posts them with the current
 * session id as a background task. The click handler reads both fields into `content` and `phone`,
 * which `feedBack` then sends. The progress dialog opened before the request is closed in both
 * task callbacks. On success the hosting activity is finished; on failure the server's message is
 * shown in a dialog.
 */
package com.quavalor.offer.more;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHEditText;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

public class OfferFeedBackFragment extends BaseFragment implements ITaskListener{
	
	@ViewInit(id = R.id.et_feedback_content)
	private EditText mEtContent;
	@ViewInit(id = R.id.et_feedback_phonenum)
	private SHEditText mEtPhone;
	@ViewInit(id = R.id.btn_commit, onClick = "onClick")
	private Button mBtnCommit;
	
	/**
	 * Trimmed input captured on the click that passes the checks; `feedBack` reads these fields
	 * rather than the views, so they must be set before it runs.
	 */
	private String content;
	private String phone;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("意见反馈");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_feedback, container, false);
		
		return v;
	}
	
	/**
	 * The checks run in order: empty content, then empty phone, then phone format, and only the
	 * first failure shows a toast. For example, content "good" with phone "" asks for the phone
	 * number and sends nothing; the request goes out only when all three pass.
	 */
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_commit:
			content = mEtContent.getText().toString().trim();
			phone = mEtPhone.getText().toString().trim();
			if(CommonUtil.isEmpty(content)){
				SHToast.showToast(getActivity(), "请输入您的反馈内容哦~", 1000);
				
			}else if(CommonUtil.isEmpty(phone)){
				SHToast.showToast(getActivity(), "请输入您的手机号", 1000);
				
			}else if(!CommonUtil.isMobile(phone)){
				SHToast.showToast(getActivity(), "您输入的是手机号码么？", 1000);
				
			}else{
				feedBack();
				
			}
			break;

		default:
			break;
		}
	}
	
	private void feedBack(){
		// The dialog stays up while the task runs and is dismissed in `onTaskFinished` or
		// `onTaskFailed`, whichever fires.
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		SHPostTaskM task = new SHPostTaskM();
		task.setUrl("https://mobile.jobsite.example/sendfeedback");
		
		task.getTaskArgs().put("feedback", content);
		// The session held by `SHEnvironment` is the same value the logout path in the find screen
		// sets to "".
		task.getTaskArgs().put("SessionId", SHEnvironment.getInstance().getSession());
		task.getTaskArgs().put("mobile", phone);
		
		task.setListener(this);
		task.start();
	}
	
	
	
	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		Log.d("sysy", task.getResult().toString());
		// Closes the hosting container activity, which returns the user to the screen that opened
		// the feedback page.
		getActivity().finish();
		SHToast.showToast(getActivity(), "提交成功", 0);
	}
	
	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		SweetDialog pDialog = new SweetDialog(getActivity(), 1);
		pDialog.setTitleText("提示").setContentText(task.getRespInfo().getMessage()).show();
	}
	
	@Override
	public void onTaskUpdateProgress(SHTask task, int progress, int total) {
	}
	
	@Override
	public void onTaskTry(SHTask task) {
	}
}
