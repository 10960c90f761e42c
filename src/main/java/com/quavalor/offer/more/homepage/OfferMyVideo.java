/*
 * Shows the user's own video shows in a list, loaded by one request for ten items per page. The
 * adapter starts on an empty array. When videoTask finishes, its VideoShowList replaces
 * videoArray, the list is given TotalRecordNum, and the adapter is refreshed. Failures show the
 * server message in a dialog.
 */
package com.quavalor.offer.more.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.MyShowAdapter;
import com.quavalor.offer.widget.SHListView;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferMyVideo extends BaseFragment implements ITaskListener {
	@ViewInit(id = R.id.lv_video)
	private SHListView mLvVideo;
	private MyShowAdapter adapter;
	private int PageNum = 1;
	/**
	 * Starts empty so the adapter has data before the first response arrives.
	 */
	private JSONArray videoArray = new JSONArray();
	/**
	 * Held so onTaskFinished can ignore results from any other task.
	 */
	private SHPostTaskM videoTask;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		requestVideo();
		adapter = new MyShowAdapter(getActivity());
		adapter.setJsonArray(videoArray);
		mLvVideo.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myvideo, container,
				false);
		return view;
	}

	private void requestVideo() {
		videoTask = new SHPostTaskM();
		videoTask.setListener(this);
		videoTask.setUrl("https://mobile.jobapp.example/GetMyResumeVideoShows");
		videoTask.getTaskArgs().put("PageNum", PageNum);
		videoTask.getTaskArgs().put("PageSize", 10);
		videoTask.start();
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		if (task == videoTask) {
			JSONObject json = (JSONObject) task.getResult();
			// Each response replaces the array instead of appending, so only the requested page is
			// shown; PageNum stays 1 in this class.
			videoArray = json.getJSONArray("VideoShowList");
			mLvVideo.setTotalNum(json.getInt("TotalRecordNum"));
			adapter.setJsonArray(videoArray);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
		// The progress dialog is dismissed on failure just as on success, and then the response
		// message is shown.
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
