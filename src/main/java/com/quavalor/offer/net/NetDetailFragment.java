/*
 * Shows the detail page for one job fair, whose ID comes from the hosting activity's JobFairID
 * intent extra. onCreateView looks up the views, sets the back button, starts the request and
 * attaches the click listeners. onTaskFinished stores the response in json, then setData and
 * setAdapter fill the text fields, the job list and the company grid from it. The click handlers
 * for jobs, companies and "more jobs" read IDs from json at click time. json is set only in
 * onTaskFinished.
 */
package com.quavalor.offer.net;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.DetailTitlebar;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.GridAdapter;
import com.quavalor.offer.adapter.JobAdapter;
import com.quavalor.offer.job.OfferComDetailFragment;
import com.quavalor.offer.job.OfferDetailFragment;
import com.quavalor.offer.job.OfferJobListFragment;
import com.quavalor.offer.widget.MyGridView;
import com.quavalor.offer.widget.MyListView;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网招详情
 */
public class NetDetailFragment extends BaseFragment implements ITaskListener
{
	DetailTitlebar detailTitlebar;
	private ImageView mIv_image;
	private TextView mTv_name;
	private TextView mTv_intro;
	private TextView mTv_industry;
	private TextView mTv_job;
	private TextView mTv_time;
	private TextView mTv_location;
	private TextView mTv_num;
	private MyListView mLv_job;
	private Button mBtn_expand;
	private MyGridView mGv_com;
	private Button btnMoreJobs;

	/**
	 * True while the intro is collapsed; each expand click flips it and changes the button label.
	 */
	private boolean FLAG_EXPAND = true;
	private ScrollView sv;

	private JobAdapter adapter;
	private GridAdapter gridAdapter;

	private SHPostTaskM detailTask;
	/**
	 * Last detail response; it stays null until onTaskFinished, and the click handlers read from
	 * it.
	 */
	private JSONObject json;

	public static final String TAG = "NetDetailFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_net_detail, container,
				false);

		detailTitlebar = (DetailTitlebar) view
				.findViewById(R.id.detailTitlebar);
		mIv_image = (ImageView) view.findViewById(R.id.iv_net);
		mLv_job = (MyListView) view.findViewById(R.id.lv_job);
		mBtn_expand = (Button) view.findViewById(R.id.btn_expand);
		mTv_intro = (TextView) view.findViewById(R.id.tv_intro);
		mGv_com = (MyGridView) view.findViewById(R.id.gv_com);
		mTv_name = (TextView) view.findViewById(R.id.tv_name);
		mTv_industry = (TextView) view.findViewById(R.id.tv_industry);
		mTv_job = (TextView) view.findViewById(R.id.tv_job);
		mTv_time = (TextView) view.findViewById(R.id.tv_time);
		mTv_location = (TextView) view.findViewById(R.id.tv_location);
		mTv_num = (TextView) view.findViewById(R.id.tv_num);
		btnMoreJobs = (Button) view.findViewById(R.id.btn_more_joblist);
		sv = (ScrollView) view.findViewById(R.id.sv_1);
		// The scroll is reset again in onTaskFinished, once the content has been filled.
		sv.smoothScrollTo(0, 0);

		setTitlebar();
		requestDetail();
		setListeners();

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void setTitlebar()
	{
		detailTitlebar.setLeftButton(R.drawable.ic_back,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						getActivity().finish();
					}
				});
	}

	private void requestDetail()
	{
		SHDialog.ShowProgressDiaolg(getActivity(), "请稍后...");
		// The ID is read from the activity's intent rather than from fragment arguments, which
		// matches how ListViewFragment puts JobFairID on the SHContainerActivity intent.
		String JobFairID = getActivity().getIntent().getStringExtra(
				"JobFairID");
		detailTask = new SHPostTaskM();
		detailTask.setUrl("https://mobile.jobfair.example/getjobfairsbyid");
		detailTask.getTaskArgs().put("jobfairid", JobFairID);
		detailTask.getTaskArgs().put("SessionId",
				SHEnvironment.getInstance().getSession());
		detailTask.setListener(this);
		detailTask.start();
	}

	private void setData()
	{
		// The default logo is set first, so it stays if JobFairName is missing and the exception
		// skips displayImage.
		mIv_image.setImageResource(R.drawable.offer_logo_bg);
		// One try block covers every field: the first missing key stops the fields after it from
		// being filled, but setAdapter still runs.
		try
		{
			detailTitlebar.setTitle(json.getString("JobFairName"));
			ImageLoaderUtil.displayImage(json.optString("CompanyPreview2"),
					mIv_image);
			mTv_name.setText(json.getString("RunCompanyName"));
			mTv_intro.setText(Html.fromHtml(json.getString("Comments")));
			mTv_industry.setText(json.getString("Vocation"));
			mTv_job.setText(json.getString("JobTitle"));
			// Both dates go through CommonUtil.Date.toYMR and are joined as "start至end".
			String start = CommonUtil.Date.toYMR(json.getString("StartDate"));
			String end = CommonUtil.Date.toYMR(json.getString("EndDate"));
			mTv_time.setText(start + "至" + end);
			mTv_location.setText(json.getString("AddressDetails"));
			mTv_num.setText(json.getInt("JobCount") + "");

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		setAdapter();
	}

	private void setAdapter()
	{
		try
		{
			adapter = new JobAdapter(getActivity(), 1);
			adapter.setJsonArray(json.getJSONArray("JobList"));
			// An empty JobList keeps the adapter but changes the more-jobs button text to 暂无职位.
			if (json.getJSONArray("JobList").length() == 0)
				btnMoreJobs.setText("暂无职位");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		mLv_job.setAdapter(adapter);

		try
		{
			gridAdapter = new GridAdapter(getActivity(),
					json.getJSONArray("CompanyList"));
		} catch (JSONException e)
		{
			// If CompanyList is missing, the exception is only logged and gridAdapter keeps its
			// previous value.
			e.printStackTrace();
		}
		// Column count is the screen width divided by 200 using integer division, for example 1080
		// / 200 = 5 columns.
		int windowWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		mGv_com.setNumColumns(windowWidth / 200);
		mGv_com.setAdapter(gridAdapter);
		mGv_com.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				try
				{
					Intent intent = new Intent(getActivity(),
							SHContainerActivity.class);
					intent.putExtra("class", OfferComDetailFragment.class
							.getName());
					// The company ID is read from json by grid position at click time, and type 1
					// is passed on to OfferComDetailFragment.
					intent.putExtra("comID",
							json.getJSONArray("CompanyList")
									.getJSONObject(position)
									.getInt("CompanyId"));
					intent.putExtra("type", 1);
					startActivity(intent);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	private void setListeners()
	{
		OnClick onClick = new OnClick();
		mBtn_expand.setOnClickListener(onClick);
		btnMoreJobs.setOnClickListener(onClick);
		mLv_job.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3)
			{
				try
				{
					Intent intent = new Intent(getActivity(),
							SHContainerActivity.class);
					intent.putExtra("class",
							OfferDetailFragment.class.getName());
					// The clicked job's CompanyInterviewJobID goes as "id" and its CompanyID as
					// "comID", both taken from JobList at that position.
					intent.putExtra("id", json.getJSONArray("JobList")
							.getJSONObject(position).getInt("CompanyInterviewJobID"));
					intent.putExtra("comID", json.getJSONArray("JobList")
							.getJSONObject(position).getInt("CompanyID"));
					startActivity(intent);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception
	{
		SHDialog.dismissProgressDiaolg();
		// The result is cast directly to JSONObject and kept for the later click handlers.
		json = (JSONObject) task.getResult();
		setData();
		// Scrolls back to the top after the job list and grid have made the content taller.
		sv.smoothScrollTo(0, 0);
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

	/**
	 * One instance serves both the expand button and the more-jobs button, and dispatches on the
	 * view ID.
	 */
	private class OnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_expand:
				if (FLAG_EXPAND)
				{
					// Integer.MAX_VALUE lifts the line limit; collapsing sets it back to 2 lines.
					mTv_intro.setMaxLines(Integer.MAX_VALUE);
					FLAG_EXPAND = false;
					mBtn_expand.setText("收起");
				} else
				{
					mTv_intro.setMaxLines(2);
					FLAG_EXPAND = true;
					mBtn_expand.setText("展开");
				}
				break;

			case R.id.btn_more_joblist:
				try
				{
					// When JobCount is 0 the button does nothing, so the 暂无职位 label leads nowhere.
					if (json.getInt("JobCount") >= 1)
					{
						Intent intent = new Intent(getActivity(),
								SHContainerActivity.class);
						intent.putExtra("class",
								OfferJobListFragment.class.getName());
						// The full list screen receives JobFairId, JobFairName and type 3.
						intent.putExtra("fairId", json.getInt("JobFairId"));
						intent.putExtra("fairTitle",
								json.getString("JobFairName"));
						intent.putExtra("type", 3);
						startActivity(intent);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
