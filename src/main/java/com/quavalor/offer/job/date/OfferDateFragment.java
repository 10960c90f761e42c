/*
 * Shows a single-choice list and returns the picked entry to the caller. The intent's `flag` extra
 * selects which list is loaded: publish dates, resumes, education levels or work years.
 * onViewCreated sets the title and starts the matching POST task, with this fragment as its
 * listener. onTaskFinished stores the result in `jsonArray` and sets a DateAdapter on the list. A
 * click then packs the chosen entry's fields into a result intent and finishes the activity. The
 * click handler and onTaskFinished both branch on `flag`, so it must be read before either can
 * run.
 */
package com.quavalor.offer.job.date;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.DateAdapter;
import com.quavalor.offer.resume.OfferResumeListFragment;
import com.next.intf.ITaskListener;
import com.next.net.SHCacheType;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferDateFragment extends BaseFragment implements ITaskListener {
	@ViewInit(id = R.id.lv_date)
	private ListView mLvDate;
	/**
	 * Only the one task chosen by `flag` is created and started on a given screen.
	 */
	private SHPostTaskM dateTask, resumeTask, degreeTask, yearsTask;
	private JSONArray jsonArray;
	private DateAdapter adapter;

	public static final int FLAG_DATE = 0; // 发布日期
	public static final int FLAG_RESUME = 1; // 简历
	public static final int FLAG_DEGREE = 2; // 学历
	public static final int FLAG_YEARS = 3; // 工作年限

	/**
	 * Defaults to -1 when the extra is missing; such a value starts no request and sets no title.
	 */
	private int flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_date, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		flag = getActivity().getIntent().getIntExtra("flag", -1);
		switch (flag) {
		case FLAG_DATE:
			mDetailTitlebar.setTitle("发布日期选择");
			requestDate();
			break;
		case FLAG_RESUME:
			mDetailTitlebar.setTitle("简历选择");
			requestResume();
			break;
		case FLAG_DEGREE:
			mDetailTitlebar.setTitle("学历选择");
			requestDegree();
			break;
		case FLAG_YEARS:
			mDetailTitlebar.setTitle("工作年限选择");
			requestYears();
			break;
		}
		// Attached whatever the flag is, so a click reads `jsonArray` as it stands at that moment.
		setListeners();
	}

	private void setListeners() {
		mLvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Extra keys differ by list: dates use code/value, resumes use an int resumeID,
				// and degree and years share CodeID/CodeValue. If the JSON read fails, the intent
				// is returned without those extras.
				switch (flag) {
				case FLAG_DATE:
					try {
						intent.putExtra("code", jsonArray.getJSONObject(position)
								.getString("CodeID"));
						intent.putExtra("value", jsonArray.getJSONObject(position)
								.getString("CodeValue"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case FLAG_RESUME:
					try {
						intent.putExtra("resumeID", jsonArray
								.getJSONObject(position).getInt("ResumeID"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case FLAG_DEGREE:
				case FLAG_YEARS:
					try {
						intent.putExtra("CodeID", jsonArray.getJSONObject(position)
								.getString("CodeID"));
						intent.putExtra("CodeValue",
								jsonArray.getJSONObject(position).getString(
										"CodeValue"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				// The result is returned as RESULT_OK even when no extras were added above.
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				// Must follow finish() so that the slide-out replaces the default exit animation.
				getActivity().overridePendingTransition(0,R.anim.base_slide_right_out);
				
				
			}
		});

	}

	// 发布日期列表
	private void requestDate() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		dateTask = new SHPostTaskM();
		dateTask.setUrl("https://mobile.jobsite.example/getcodeitembycate");
		// Only the publish-date list sets the PERSISTENT cache type; the other lists are requested
		// without a cache type.
		dateTask.setChacheType(SHCacheType.PERSISTENT);
		dateTask.getTaskArgs().put("cate", "publishdatecategory");
		dateTask.setListener(this);
		dateTask.start();
	}

	// 简历列表
	private void requestResume() {
		// The resume request alone shows a message in its progress dialog.
		SHDialog.ShowProgressDiaolg(getActivity(), "获取简历...");
		resumeTask = new SHPostTaskM();
		resumeTask.setUrl("https://mobile.jobsite.example/getresumelist");
		resumeTask.setListener(this);
		// Sends needcompleted=1 with the resume-list request.
		resumeTask.getTaskArgs().put("needcompleted", 1);
		resumeTask.start();
	}

	// 学历列表
	private void requestDegree() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		degreeTask = new SHPostTaskM();
		degreeTask.setUrl("https://mobile.jobsite.example/getcodeitembycate");
		degreeTask.getTaskArgs().put("cate", "EducationCategory");
		degreeTask.setListener(this);
		degreeTask.start();
	}

	// 工作年限列表
	private void requestYears() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		yearsTask = new SHPostTaskM();
		yearsTask.setUrl("https://mobile.jobsite.example/getcodeitembycate");
		yearsTask.getTaskArgs().put("cate", "WorkExperenceCategory");
		yearsTask.setListener(this);
		yearsTask.start();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int progress, int total) {

	}

	@Override
	public void onTaskTry(SHTask task) {

	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		// Date, degree and years results are used as a JSONArray directly, while the resume result
		// is an object whose ResumeList array is taken.
		switch (flag) {
		case FLAG_DATE:
			jsonArray = (JSONArray) task.getResult();
			break;
		case FLAG_RESUME:
			jsonArray = ((JSONObject) task.getResult())
					.getJSONArray("ResumeList");
			// With no resumes, the dialog's confirm button opens OfferResumeListFragment inside
			// SHContainerActivity with isHome false; the empty list is still set on the adapter
			// below.
			if (jsonArray.length() == 0) {
				new SweetDialog(getActivity(), 0)
						.showCancelButton(true)
						.setConfirmClickListener(
								new SweetDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										Intent intent = new Intent(
												getActivity(),
												SHContainerActivity.class);
										intent.putExtra("class",
												OfferResumeListFragment.class
														.getName());
										intent.putExtra("isHome", false);
										startActivity(intent);
									}
								}).setTitleText("提示")
						.setContentText("尚未创建完整简历，立即创建吧").show();
			}
			break;
		case FLAG_DEGREE:
			jsonArray = (JSONArray) task.getResult();
			break;
		case FLAG_YEARS:
			jsonArray = (JSONArray) task.getResult();
			break;
		}
		// A new adapter is built for each result and is passed `flag` along with the data.
		adapter = new DateAdapter(getActivity(), jsonArray, flag);
		mLvDate.setAdapter(adapter);
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1)
				.setTitleText("提示")
				.setContentText(task.getRespInfo().getMessage()).show();
	}
}
