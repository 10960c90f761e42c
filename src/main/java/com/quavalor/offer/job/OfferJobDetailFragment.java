/*
 * Shows one job posting and lets the user apply, favorite, share, match a resume or view the map.
 * onViewCreated sets a guide layout, posts the job id and session to fetch details, and records
 * the entry time. When the detail task finishes, its JSON is kept in mResult and bound to the
 * views, including the favorite icon and whether apply is enabled. Clicks do nothing until mResult
 * is set. Apply, favorite and match need a session; without one they open the login screen
 * instead. Apply and match first open a resume-picking screen through the parent fragment, and
 * apply(int) and match(int) take the chosen resume id. The detail, apply and favorite tasks report
 * back here and are told apart by object identity. On destroy, the seconds spent on the page are
 * posted as a log entry.
 */
package com.quavalor.offer.job;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.R;
import com.quavalor.offer.home.OfferLoginFragment;
import com.quavalor.offer.job.date.OfferDateFragment;
import com.quavalor.offer.map.OfferCompanyMapActivity;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferJobDetailFragment extends BaseFragment implements
ITaskListener {

	/**
	 * Request codes passed to the parent fragment's startActivityForResult: the how button uses
	 * REQUEST_MATCH and the apply button uses REQUEST_APPLY.
	 */
	public static final int REQUEST_MATCH = 0;
	public static final int REQUEST_APPLY = 1;

	// 职位信息展示
	@ViewInit(id = R.id.tv_job_name)
	private TextView mTvJobName;
	@ViewInit(id = R.id.tv_salary)
	private TextView mTvSalary;
	@ViewInit(id = R.id.tv_responsibility)
	private TextView mTvResponsibility;
	@ViewInit(id = R.id.tv_experience)
	private TextView mTvExperience;
	@ViewInit(id = R.id.tv_degree)
	private TextView mTvDegree;
	@ViewInit(id = R.id.tv_xingzhi_job)
	private TextView mTvXingzhiJob;
	@ViewInit(id = R.id.tv_des)
	private TextView mTvDes;
	@ViewInit(id = R.id.tv_address, onClick = "onClick")
	private TextView mTvAddress;
	@ViewInit(id = R.id.tv_date)
	private TextView mTvDate;

	// 公司信息展示
	@ViewInit(id = R.id.tv_com)
	private TextView mTvCom;
	@ViewInit(id = R.id.tv_xingzhi_com)
	private TextView mTvXingzhiCom;
	@ViewInit(id = R.id.tv_guimo)
	private TextView mTvGuimo;
	@ViewInit(id = R.id.tv_city)
	private TextView mTvCity;
	// 申请 收藏 分享 自荐
	@ViewInit(id = R.id.btn_apply, onClick = "onClick")
	private Button mBtnApply;
	@ViewInit(id = R.id.tv_collect, onClick = "onClick")
	private TextView mTvCollect;
	@ViewInit(id = R.id.tv_share, onClick = "onClick")
	private TextView mTvShare;
	@ViewInit(id = R.id.btn_how, onClick = "onClick")
	private Button mBtnHow;

	// 申请职位
	private SHPostTaskM applyTask;
	/**
	 * Starts from the server's IsStore and flips only when a favorite task succeeds; store sends
	 * mark 0 to unmark when true, otherwise 1.
	 */
	private boolean isCollected;

	private JSONObject mResult;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setGuideLayout(R.layout.mask_match);
		requestData();
		recordTime();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_job_detail, container, false);
	}

	/**
	 * Entry time formatted to whole seconds; set once in onViewCreated and read by onDestroy and
	 * requestLog.
	 */
	private String timeIn;

	private void recordTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeIn = df.format(new Date());
	}

	private void onClick(View v) {
		// Every button, share included, depends on the loaded detail, so taps before the detail
		// response arrives are ignored.
		if (mResult == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_address:
			Intent addressIntent = new Intent(getActivity(),
					OfferCompanyMapActivity.class);
			try {
				addressIntent.putExtra("Lat", mResult.getDouble("Lat"));
				addressIntent.putExtra("Lng", mResult.getDouble("Lng"));
				addressIntent.putExtra("comName", mResult.getString("CompanyName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivity(addressIntent);
			break;
		case R.id.btn_apply:
			if (!isOn())
				break;
			Intent intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class", OfferDateFragment.class.getName());
			intent.putExtra("flag", OfferDateFragment.FLAG_RESUME);
			// Started through the parent fragment, so the selected result is delivered to the
			// parent's onActivityResult and not to this fragment.
			getParentFragment().startActivityForResult(intent, REQUEST_APPLY);
			getActivity().overridePendingTransition(
					R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.tv_collect:
			if (!isOn())
				break;
			try {
				// While isCollected is false, tapping sends mark 1 for this job id; while true, it
				// sends mark 0.
				store(isCollected ? 0 : 1, mResult.getInt("CompanyInterviewJobID"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_share:
			String des = mTvDes.getText().toString();
			// The description is cut to its first 39 characters plus "......" when it has 40 or
			// more, e.g. a 50-character text becomes 45 characters; a 39-character text is kept
			// whole.
			if (des.length() >= 40) {
				des = mTvDes.getText().toString().substring(0, 39) + "......";
			}
			try {
				CommonUtil.share(
						false,
						null,
						false,
						getActivity(),
						mResult.getString("JobTitle")
						+ "\n薪资:"
						+ mResult.getString("Salary")
						+ "\n职位要求:"
						+ des
						+ "\n"
						+ mResult.getString("WebUrl"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.btn_how:
			if (!isOn())
				break;
			Intent matchIntent = new Intent(getActivity(),
					SHContainerActivity.class);
			matchIntent.putExtra("class", OfferDateFragment.class.getName());
			matchIntent.putExtra("flag", OfferDateFragment.FLAG_RESUME);
			getParentFragment().startActivityForResult(matchIntent,
					REQUEST_MATCH);
			getActivity().overridePendingTransition(
					R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		}
	}

	/**
	 * Returns true when the session is non-empty; otherwise it opens the login screen and returns
	 * false, so the calling case breaks.
	 */
	private boolean isOn() {
		// 查看是否登录
		if (!CommonUtil.isEmpty(SHEnvironment.getInstance().getSession())) {
			return true;
		} else {
			Intent intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class", OfferLoginFragment.class.getName());
			startActivity(intent);
		}
		return false;
	}

	/**
	 * Opens the resume-match screen with the chosen resume id, this job's id and the current city
	 * code; if the job id is missing, the screen is still opened without a "JobId" extra.
	 */
	public void match(int resumeID) {
		Intent intent = new Intent(getActivity(), SHContainerActivity.class);
		intent.putExtra("class", OfferResumeMatchFragment.class.getName());
		intent.putExtra("ResumeId", resumeID);
		try {
			intent.putExtra("JobId", mResult.getInt("CompanyInterviewJobID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("CityCode", Location.getInstance().getCityCode());
		startActivity(intent);
	}

	/**
	 * Posts an application for the chosen resume, with ResumePreview empty and NeedVideo 0; if
	 * CompanyInterviewJobID cannot be read, the request is still sent without that argument.
	 */
	public void apply(int resumeID) {
		SHDialog.ShowProgressDiaolg(getActivity(), "正在申请...");
		applyTask = new SHPostTaskM();
		applyTask.setUrl("https://mobile.jobs.example/applyjob");
		try {
			applyTask.getTaskArgs().put("CompanyInterviewJobID", mResult.getInt("CompanyInterviewJobID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		applyTask.getTaskArgs().put("ResumeId", resumeID);
		applyTask.getTaskArgs().put("ResumePreview", "");
		applyTask.getTaskArgs().put("NeedVideo", 0);
		applyTask.setListener(this);
		applyTask.start();
	}

	/**
	 * The favorite task is not kept in a field, so onTaskFinished treats any task that is neither
	 * taskDetail nor applyTask as this one.
	 */
	private void store(int mark, int jobid) {
		SHPostTaskM task = new SHPostTaskM();
		task.setUrl("https://mobile.jobs.example/markfavoritejob");
		task.setListener(this);
		task.getTaskArgs().put("mark", mark);
		task.getTaskArgs().put("jobid", jobid);
		task.start();
	}

	/**
	 * Kept so onTaskFinished can recognise the detail response by identity.
	 */
	private SHPostTaskM taskDetail;

	private void requestData() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		taskDetail = new SHPostTaskM();
		taskDetail.setUrl("https://mobile.jobs.example/getjobinfobyjobid");
		taskDetail.getTaskArgs().put("SessionId",
				SHEnvironment.getInstance().getSession());
		taskDetail.getTaskArgs().put("companyinterviewjobid",
				getActivity().getIntent().getIntExtra("id", -1));
		taskDetail.setListener(this);
		taskDetail.start();
	}

	private void initData() {
		try {
			mTvJobName.setText(mResult.getString("JobTitle"));
			mTvAddress.setText(mResult.getString("CompanyAddress"));
			mTvCity.setText(mResult.getString("WorkAddress"));
			mTvCom.setText(mResult.getString("CompanyName"));
			mTvDate.setText(CommonUtil.Date.toYMR(mResult.getString("CreatedTime")));
			mTvDegree.setText(mResult.getString("Education"));
			mTvDes.setText(Html.fromHtml(mResult.getString("PositionRequirement")));
			mTvExperience.setText(mResult.getString("WorkExperence"));
			mTvGuimo.setText(mResult.getString("CompanyScale"));
			mTvResponsibility.setText(Html.fromHtml(mResult.getString("JobResponsibility")));
			mTvSalary.setText(mResult.getString("Salary"));
			mTvXingzhiCom.setText(mResult.getString("CompanyNature"));
			mTvXingzhiJob.setText(mResult.getString("PositionType"));
			if (mResult.getBoolean("IsStore")) {
				// setCompoundDrawables draws nothing unless bounds are set, so each icon is sized
				// to its minimum width and height first.
				Drawable draw = getResources().getDrawable(R.drawable.ic_collect_true_);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				mTvCollect.setCompoundDrawables(null, draw, null, null);
				isCollected = true;
			} else {
				Drawable draw = getResources().getDrawable(R.drawable.ic_collect_false_);
				draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
				mTvCollect.setCompoundDrawables(null, draw, null, null);
				isCollected = false;
			}
			// An applied job gets a gray background and a button that cannot be clicked; an
			// unapplied job gets the orange background and stays clickable.
			if (mResult.getBoolean("IsApply")) {
				mBtnApply.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_gray));
				mBtnApply.setClickable(false);
			} else {
				mBtnApply.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.btn_orange));
				mBtnApply.setClickable(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		if (getActivity() == null) {
			return;
		}
		// Dispatch is by object identity, so adding another task with this listener would fall
		// into the favorite toggle branch below.
		if (task == taskDetail) {
			mResult = (JSONObject) task.getResult();
			initData();
		} else if (task == applyTask) {
			SHToast.showToast(getActivity(), "成功申请职位", 1000);
			mBtnApply.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.bg_gray));
			mBtnApply.setClickable(false);
		} else {
			// 取消收藏
			if (isCollected) {
				isCollected = false;
				Drawable draw = getResources().getDrawable(R.drawable.ic_collect_false_);
				draw.setBounds(0, 0, draw.getMinimumWidth(),
						draw.getMinimumHeight());
				mTvCollect.setCompoundDrawables(null, draw, null, null);
			} else {
				isCollected = true;
				Drawable draw = getResources().getDrawable(R.drawable.ic_collect_true_);
				draw.setBounds(0, 0, draw.getMinimumWidth(),
						draw.getMinimumHeight());
				mTvCollect.setCompoundDrawables(null, draw, null, null);
			}
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		if (getActivity() == null) {
			return;
		}
		new SweetDialog(getActivity(), 1).setTitleText("提示")
		.setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int curSize, int totalSize) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both times are formatted with this pattern and parsed back, so milliseconds drop out,
		// e.g. entering at 10:00:05 and leaving at 10:01:07 gives 62 seconds.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeOut = df.format(new Date());
		try {
			Date d1 = df.parse(timeIn);
			Date d2 = df.parse(timeOut);
			// If timeIn is not set, parse fails and the ParseException is caught, so no log entry
			// is sent.
			int sec = (int) ((d2.getTime() - d1.getTime()) / 1000);
			requestLog(sec);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void requestLog(int time) {
		SHPostTaskM task = new SHPostTaskM();
		// No listener is set, so this request's result and failure are not handled here.
		task.setUrl("https://mobile.jobs.example/WriteLog");
		task.getTaskArgs().put("LogType", 2);
		// LogInfo is sent as a JSON string holding the user id, the entry time, the job id (-1 if
		// the intent has no "id" extra) and the seconds of the stay.
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", UserInfoManager.getInstance().getUserId());
			json.put("ViewTime", timeIn);
			json.put("CompanyInterviewJobID", getActivity().getIntent().getIntExtra("id", -1));
			json.put("StayLong", time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.getTaskArgs().put("LogInfo", json.toString());
		task.start();
	}

}
