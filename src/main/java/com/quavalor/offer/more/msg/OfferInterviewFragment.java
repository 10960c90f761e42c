/*
 * Shows a paged list of either interview notices or offer notices, chosen by the "flag" argument.
 * onViewCreated sets up the adapter and load-more listener, then fetches page 1. onLoadMore
 * advances pagenum and fetches the next page, while refresh clears the rows and starts again from
 * page 1. Each response is merged into jsonArray, which the adapter displays and the item click
 * handler reads. Tapping a row marks it viewed and opens a detail screen inside
 * SHContainerActivity.
 */
package com.quavalor.offer.more.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.InterviewAdapter;
import com.quavalor.offer.widget.SHListView;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面试通知fragment, 录取通知fragment
 */
public class OfferInterviewFragment extends BaseFragment implements
		ITaskListener, SHListView.OnLoadMoreListener
{
	@ViewInit(id = R.id.lv_interview)
	private SHListView mLvInterview;
	private InterviewAdapter adapter;
	private int pagenum = 1;
	/**
	 * Besides the notice kind, flag picks the request URL, the response key, the adapter mode and
	 * the detail screen; any value other than 0 takes the offer path.
	 */
	private int flag; // flag = 0, 面试通知; flag = 1录取通知
	/**
	 * Rows from every page fetched so far; click positions index straight into it.
	 */
	private JSONArray jsonArray;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// A missing "flag" argument defaults to 0, so the fragment shows interview notices.
		flag = getArguments().getInt("flag", 0);
		adapter = new InterviewAdapter(getActivity(), flag);
		mLvInterview.setAdapter(adapter);
		mLvInterview.setOnLoadMoreListener(this);
		mLvInterview
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						try
						{
							// The viewed mark goes into the row's JSON before the redraw; a JSON
							// failure is only logged, so navigation still goes ahead.
							jsonArray.getJSONObject(position).put("IsView",
									true);
						} catch (JSONException e1)
						{
							e1.printStackTrace();
						}
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(getActivity(),
								SHContainerActivity.class);
						if (flag == 0)
						{
							intent.putExtra("class",
									OfferInterviewDetailFragment.class
											.getName());
							try
							{
								intent.putExtra("id", jsonArray.getJSONObject(
										position).getInt("InterviewNoticeId"));
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
							// Started through the parent fragment with request code 0, so the
							// result is delivered to the parent's onActivityResult rather than to
							// this fragment.
							getParentFragment().startActivityForResult(intent,
									0);
						} else
						{
							intent.putExtra("class",
									OfferAdmitDetailFragment.class.getName());
							try
							{
								intent.putExtra(
										"content",
										jsonArray.getJSONObject(position)
												.getString("OfferDesc"));
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
							// The offer detail screen receives only the OfferDesc text and is
							// started without waiting for a result.
							startActivity(intent);
						}
					}
				});
		requestInterview();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_interview, container,
				false);
		return view;
	}

	/**
	 * 获取消息通知
	 */
	public void requestInterview()
	{
		// Each request carries the current pagenum and a fixed page size of 20, and reports back
		// to the listener methods below.
		SHPostTaskM interviewTask = new SHPostTaskM();
		if (flag == 0)
			interviewTask
					.setUrl("https://mobile.jobfair.example/getinterviewlist");
		else
			interviewTask
					.setUrl("https://mobile.jobfair.example/GetOfferNoticeList");
		interviewTask.setListener(this);
		interviewTask.getTaskArgs().put("pagenum", pagenum);
		interviewTask.getTaskArgs().put("pagesize", 20);
		interviewTask.start();
	}

	/**
	 * 刷新
	 */
	public void refresh()
	{
		// The array is cleared before the request, so page 1's rows replace the old list instead
		// of being merged after it.
		jsonArray = new JSONArray();
		pagenum = 1;
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		requestInterview();
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception
	{
		SHDialog.dismissProgressDiaolg();
		// The result is cast directly to JSONObject; the rows are read from InterviewList when
		// flag is 0 and from OfferList otherwise.
		JSONObject json = (JSONObject) task.getResult();
		if (flag == 0)
			jsonArray = CommonUtil
					.combineArray(jsonArray, json.getJSONArray("InterviewList"));
		else
			jsonArray = CommonUtil.combineArray(jsonArray,
					json.getJSONArray("OfferList"));
		// TotalRecordNum is passed to the list view as its total row count.
		mLvInterview.setTotalNum(json.getInt("TotalRecordNum"));
		adapter.setJsonArray(jsonArray);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTaskFailed(SHTask task)
	{
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1)
				.setTitleText("提示")
				.setContentText(task.getRespInfo().getMessage()).show();

	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int count, int total)
	{
	}

	@Override
	public void onTaskTry(SHTask task)
	{
	}

	@Override
	public void onLoadMore()
	{
		// The page number advances before the request, for example from 1 to 2, so the next
		// response is merged after the rows already shown.
		pagenum++;
		requestInterview();
	}
}
