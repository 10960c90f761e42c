/*
 * Fetches how well a resume matches a job and animates a counter up to that percentage. The resume
 * id, job id and city code come from the hosting activity's intent and are sent by one POST task.
 * When the task finishes, its listener stores the result in `percent` and posts a runnable on a
 * Handler. The runnable then reschedules itself every 20 ms, raising the shared `progress` field
 * until it reaches `percent`. On failure, a dialog shows the server's message.
 */
package com.quavalor.offer.job;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

/**
 * 简历匹配度
 */
public class OfferResumeMatchFragment extends BaseFragment {
	@ViewInit(id = R.id.pro_match)
	private ProgressBar mPro_degree;
	@ViewInit(id = R.id.tv_degree)
	private TextView mTvDegree;

	private int progress = 0;
	private int percent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_match, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("简历匹配度");
		// Reset so that a recreated view starts its count from zero again rather than from the
		// last shown value.
		progress = 0;
		// A no-argument Handler binds to the calling thread's Looper, so every run of the runnable
		// touches the views on the UI thread.
		final Handler handler = new Handler();
		// Counts the displayed value up by one every 20 ms until it reaches the percentage
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The count is raised only below percent and stops once it reaches it, so
					// percent 0 shows 0%.
					if (progress < percent && ++progress < percent) {
						// For example, with percent 3 the runs show 1% and 2% and each
						// reschedules; the run that reaches 3 removes any pending callbacks and
						// shows 3%.
						handler.postDelayed(this, 20);
					} else {
						handler.removeCallbacks(this);
					}
					// Text and bar are updated on every run, including the final one that stops
					// the loop.
					mTvDegree.setText(progress + "%");
					mPro_degree.setSecondaryProgress(progress);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		SHPostTaskM task = new SHPostTaskM();
		task.setUrl("https://mobile.jobsite.example/GetResumeMatchingDegree");
		task.setListener(new ITaskListener() {
			@Override
			public void onTaskUpdateProgress(SHTask task, int count, int total) {

			}

			@Override
			public void onTaskTry(SHTask task) {

			}

			@Override
			public void onTaskFinished(SHTask task) throws Exception {
				SHDialog.dismissProgressDiaolg();
				// The task result is cast to Integer; the value stored here is what the runnable
				// counts towards.
				percent = (Integer) task.getResult();
				// Starting the animation only after the result arrives ensures the runnable
				// compares against the fetched percentage.
				handler.post(runnable);
			}

			@Override
			public void onTaskFailed(SHTask task) {
				SHDialog.dismissProgressDiaolg();
				// The task can finish after the fragment has left its activity, and the dialog
				// needs a context, so it is skipped then.
				if (getActivity() == null) {
					return;
				}
				new SweetDialog(getActivity(), 1)
						.setTitleText("提示")
						.setContentText(task.getRespInfo().getMessage()).show();
			}
		});
		// A missing extra is sent as -1 for the ids; a missing city code is sent as whatever
		// getStringExtra returns.
		task.getTaskArgs().put("ResumeId",
				getActivity().getIntent().getIntExtra("ResumeId", -1));
		task.getTaskArgs().put("JobId",
				getActivity().getIntent().getIntExtra("JobId", -1));
		task.getTaskArgs().put("CityCode",
				getActivity().getIntent().getStringExtra("CityCode"));
		// Started last, after the listener and all arguments are set.
		task.start();
	}

}
