/*
 * Shows one interview notice and lets the user accept or decline it. The notice id comes from the
 * host activity's "id" intent extra. requestDetail fetches the details, and setData fills the
 * views and stores the coordinates and company id used by the address and company taps. Accepting
 * posts at once, while declining first asks for confirmation; both post IsAccept to the same
 * endpoint, and on success the activity finishes with RESULT_OK. onTaskFinished routes each result
 * by comparing the task with detailTask, agreeTask and refuseTask.
 */
package com.quavalor.offer.more.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.job.OfferComDetailFragment;
import com.quavalor.offer.map.OfferCompanyMapActivity;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferInterviewDetailFragment extends BaseFragment implements
		ITaskListener {
	@ViewInit(id = R.id.tv_job)
	private TextView mTvJob;
	@ViewInit(id = R.id.tv_company)
	private TextView mTvCom;
	@ViewInit(id = R.id.tv_address, onClick = "onClick")
	private TextView mTvAddress;
	@ViewInit(id = R.id.tv_time)
	private TextView mTvTime;
	@ViewInit(id = R.id.tv_phone)
	private TextView mTvPhone;
	@ViewInit(id = R.id.tv_contact)
	private TextView mTvContact;
	@ViewInit(id = R.id.tv_require)
	private TextView mTvRequire;
	@ViewInit(id = R.id.tv_mobile)
	private TextView mTvMobile;
	@ViewInit(id = R.id.btn_agree, onClick = "onClick")
	private Button mBtnAgree;
	@ViewInit(id = R.id.btn_refuse, onClick = "onClick")
	private Button mBtnRefuse;
	@ViewInit(id = R.id.ll_button)
	private LinearLayout mLlButton;
	@ViewInit(id = R.id.tv_notice)
	private TextView mTvNotice;
	private SHPostTaskM detailTask;
	private SHPostTaskM agreeTask;
	private SHPostTaskM refuseTask;
	@ViewInit(id = R.id.ll_com, onClick = "onClick")
	private LinearLayout mLlCom;
	/**
	 * Filled by setData; values of 0 or below count as missing, and the address tap then shows a
	 * toast instead of opening the map.
	 */
	private double mLat;
	private double mLng;
	/**
	 * Stays -1 until setData reads CompanyID; the company tap opens the details only when it is
	 * above -1.
	 */
	private int mCompanyId = -1;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("面试通知详情");
		requestDetail();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_interview,
				container, false);
		return view;
	}

	/**
	 * Click handler for the views whose ViewInit annotation names it.
	 */
	private void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_address:
			if (mLat > 0 && mLng > 0) {
				intent = new Intent(getActivity(),
						OfferCompanyMapActivity.class);
				intent.putExtra("Lat", mLat);
				intent.putExtra("Lng", mLng);
				intent.putExtra("comName", mTvAddress.getText().toString());
				startActivity(intent);
			} else {
				SHToast.showToast(getActivity(), "未找到经纬度信息", 1000);
			}
			break;
		case R.id.ll_com:
			if (mCompanyId > -1) {
				intent = new Intent(getActivity(), SHContainerActivity.class);
				intent.putExtra("class", OfferComDetailFragment.class.getName());
				intent.putExtra("comID", mCompanyId);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else {
				SHToast.showToast(getActivity(), "没有相关信息", 1000);
			}
			break;
		case R.id.btn_agree:
			// Acceptance is sent without confirmation; IsAccept 1 marks agreement, and 0 in the
			// refusal below marks refusal.
			agreeTask = new SHPostTaskM();
			agreeTask.setUrl("https://mobile.jobapp.example/confirminterview");
			agreeTask.setListener(this);
			agreeTask.getTaskArgs().put("InterviewNoticeId",
					getActivity().getIntent().getIntExtra("id", -1));
			agreeTask.getTaskArgs().put("IsAccept", 1);
			agreeTask.start();
			break;
		case R.id.btn_refuse:
			// The refusal is sent only after the user confirms in this dialog.
			new SweetDialog(getActivity(), 3)
					.setTitleText("提示")
					.setContentText("您确定拒绝该公司的面试邀请么?")
					.showCancelButton(true)
					.setConfirmClickListener(new SweetDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetDialog sweetAlertDialog) {
							SHDialog.ShowProgressDiaolg(getActivity(), null);
							refuseTask = new SHPostTaskM();
							refuseTask.setUrl("https://mobile.jobapp.example/confirminterview");
							refuseTask.setListener(OfferInterviewDetailFragment.this);
							refuseTask.getTaskArgs().put("InterviewNoticeId",getActivity().getIntent().getIntExtra("id", -1));
							refuseTask.getTaskArgs().put("IsAccept", 0);
							refuseTask.start();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog that onTaskFinished or onTaskFailed dismisses.
	 */
	private void requestDetail() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		detailTask = new SHPostTaskM();
		detailTask.setUrl("https://mobile.jobapp.example/getinterviewdetail");
		detailTask.getTaskArgs().put("interviewnoticeid",
				getActivity().getIntent().getIntExtra("id", -1));
		detailTask.setListener(this);
		detailTask.start();
	}

	@SuppressWarnings("deprecation")
	private void setData(JSONObject json) {
		try {
			// An already agreed notice shows the notice text and hides the buttons; INVISIBLE
			// keeps their space in the layout.
			if ("已同意".equals(json.getString("Status"))) {
				mTvNotice.setVisibility(View.VISIBLE);
				mLlButton.setVisibility(View.INVISIBLE);
			} else {
				mTvNotice.setVisibility(View.GONE);
				mLlButton.setVisibility(View.VISIBLE);
			}
			// Each getter throws JSONException when its key is missing or has the wrong type, so
			// every field after the failing one keeps its previous value.
			mLat = json.getDouble("Lat");
			mLng = json.getDouble("Lng");
			mCompanyId = json.getInt("CompanyID");
			mTvJob.setText(json.getString("JobTitle"));
			mTvCom.setText(json.getString("CompanyName"));
			// Keeps the first 16 characters, the date plus hours and minutes of a timestamp such
			// as yyyy-MM-dd HH:mm:ss; a shorter string throws StringIndexOutOfBoundsException,
			// which is not a JSONException.
			mTvTime.setText(json.getString("InterviewTime").substring(0, 16));
			mTvAddress.setText(json.getString("InterviewAddress"));
			mTvPhone.setText(json.getString("HrTel"));
			mTvContact.setText(json.getString("Linker"));
			// The interview requirements arrive as HTML and are rendered as such.
			mTvRequire.setText(Html.fromHtml(json.getString("InterviewRequire")));
			mTvMobile.setText(json.getString("HrMobileNumber"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		if (task == detailTask) {
			System.out.println(task.getResult());
			JSONObject json = (JSONObject) task.getResult();
			setData(json);
		} else if (task == agreeTask) {
			mTvNotice.setVisibility(View.VISIBLE);
			mLlButton.setVisibility(View.INVISIBLE);
			// Both accept and refuse return RESULT_OK to the starting activity and close this
			// screen.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		} else if (task == refuseTask) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			SHToast.showToast(getActivity(), "已拒绝", 1000);
		}

	}

	@Override
	public void onTaskFailed(SHTask task) {
		// Any failed request, whether for the details or for an answer, shows the server message.
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1)
				.setTitleText("提示")
				.setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int count, int total) {
	}

	@Override
	public void onTaskTry(SHTask task) {
	}
}
