/*
 * Shows a pull-to-refresh, paged list of job fairs, with one fragment per tab keyed by the "flag"
 * argument string. onViewCreated maps flag to a type ("net" or "school") and a statuscode of 0, 1
 * or 2, then requests page 1. requestNetJob sends the city, page, type and status, and
 * onTaskFinished merges each page into jsonArray. Load-more fetches only while pagenum is below
 * the server's ToTalPage, and pull-to-refresh restarts from page 1. A receiver registered in
 * onViewCreated and unregistered in onDestroy restarts the list when the city-selected broadcast
 * arrives.
 */
package com.quavalor.offer.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ConfigDefinition;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.NetAdapter;
import com.quavalor.offer.widget.SHListView;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网招 Tab 和 学校网招 Tab ListView 页面
 */
public class ListViewFragment extends BaseFragment implements ITaskListener
{
	@ViewInit(id = R.id.listView)
	private SHListView listView;
	@ViewInit(id = R.id.refresh)
	private SwipeRefreshLayout mRefresh;
	private NetAdapter adapter;
	private SHPostTaskM netJobTask;
	/**
	 * Recognised values are net_going, net_will, net_finish, school_going, school_will and
	 * school_finish. Any other value leaves type as "" and statuscode at 0, which requestNetJob
	 * sends as jobfairtype 0.
	 */
	private String flag; // 判断网招 和 学校网招
	public int pagenum = 1; // 页数（每次增加 1 ）
	private int pagesize = 10; // 每页显示数据条数
	/**
	 * Sent as "statuscode": 0 for the _going tabs, 1 for _will and 2 for _finish.
	 */
	private int statuscode;
	private String type = "";
	private JSONArray jsonArray;
	/**
	 * Page count from the last response; it stays 0 until one arrives, so load-more does nothing
	 * before then.
	 */
	private int ToTalPage = 0;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The receiver is registered on the activity, so onDestroy must unregister it from the
		// same activity.
		registerBroadcast();
		flag = getArguments().getString("flag");
		if (flag.equals("net_going"))
		{
			statuscode = 0;
			type = "net";
		} else if (flag.equals("net_will"))
		{
			statuscode = 1;
			type = "net";
		} else if (flag.equals("net_finish"))
		{
			statuscode = 2;
			type = "net";
		} else if (flag.equals("school_going"))
		{
			statuscode = 0;
			type = "school";
		} else if (flag.equals("school_will"))
		{
			statuscode = 1;
			type = "school";
		} else if (flag.equals("school_finish"))
		{
			statuscode = 2;
			type = "school";
		}
		// requestNetJob reads statuscode, so the mapping above has to run before it.
		requestNetJob(type);
		adapter = new NetAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(new SHListView.OnLoadMoreListener()
		{

			@Override
			public void onLoadMore()
			{
				// With ToTalPage 5, pagenum 3 becomes 4 and page 4 is fetched; with ToTalPage 3,
				// pagenum 3 does nothing.
				if (pagenum < ToTalPage)
				{
					pagenum++;
					requestNetJob(type);
				}

			}
		});
		mRefresh.setColorScheme(android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				refresh();
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// A click at position jsonArray.length(), one past the last data row, is ignored.
				if (arg2 != jsonArray.length())
				{
					Intent intent = new Intent(getActivity(),
							SHContainerActivity.class);
					intent.putExtra("class", NetDetailFragment.class.getName());
					intent.putExtra("JobFairID", jsonArray
							.optJSONObject(arg2).optString("JobFairID"));
					// Only fairs whose State is 正在进行 open the detail screen; the row's title is
					// greyed through its ViewHolder tag and IsClick is stored in its JSON.
					if (jsonArray.optJSONObject(arg2).optString("State")
							.equalsIgnoreCase("正在进行"))
					{
						startActivity(intent);
						((NetAdapter.ViewHolder) arg1.getTag()).tv_title
								.setTextColor(getActivity().getResources()
										.getColor(R.color.color_gray_dark));
						try
						{
							jsonArray.optJSONObject(arg2).put("IsClick", true);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});

	}

	private void registerBroadcast()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConfigDefinition.INTENT_CITY_SELECTED);
		getActivity().registerReceiver(rec, intentFilter);
	}

	private BroadcastReceiver rec = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context arg0, Intent intent)
		{
			// Page and rows are reset only for the city-selected action, but the request below
			// runs for every broadcast received; the filter holds only that action.
			if (intent.getAction().equals(ConfigDefinition.INTENT_CITY_SELECTED))
			{
				pagenum = 1;
				jsonArray = new JSONArray();
			}
				// Same flag mapping as onViewCreated, with the type string passed directly instead
				// of through the type field.
				if (flag.equals("net_going"))
				{
					statuscode = 0;
					requestNetJob("net");
				} else if (flag.equals("net_will"))
				{
					statuscode = 1;
					requestNetJob("net");
				} else if (flag.equals("net_finish"))
				{
					statuscode = 2;
					requestNetJob("net");
				} else if (flag.equals("school_going"))
				{
					statuscode = 0;
					requestNetJob("school");
				} else if (flag.equals("school_will"))
				{
					statuscode = 1;
					requestNetJob("school");
				} else if (flag.equals("school_finish"))
				{
					statuscode = 2;
					requestNetJob("school");
				}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_listview, container,
				false);
		return view;
	}

	public void requestNetJob(String flag)
	{
		// Without a city code, only a toast is shown and no request starts, so pagenum and
		// jsonArray keep their current values.
		if (TextUtils.isEmpty(Location.getInstance().getCityCode()))
		{
			SHToast.showToast(getActivity(), "请先选择个城市！", 0);
		} else
		{
			// The progress dialog is shown only while getUserVisibleHint() is false.
			if (!getUserVisibleHint())
				SHDialog.ShowProgressDiaolg(getActivity(), null);
			netJobTask = new SHPostTaskM();
			netJobTask.setUrl("https://mobile.jobfair.example/getalljobfairs");
			if (Location.getInstance().getCityCode() == null)
			{
				netJobTask.getTaskArgs().put("citycode", "0");
			} else
			{
				netJobTask.getTaskArgs().put("citycode",
						Location.getInstance().getCityCode());
			}
			netJobTask.getTaskArgs().put("pagenum", pagenum);
			netJobTask.getTaskArgs().put("pagesize", pagesize);
			netJobTask.getTaskArgs().put("SessionId",
					SHEnvironment.getInstance().getSession());
			// The parameter, not the flag field, decides jobfairtype: 1 for "school" and 0 for any
			// other string.
			netJobTask
					.getTaskArgs()
					.put("jobfairtype", flag.equals("school") ? 1 : 0);
			netJobTask.getTaskArgs().put("statuscode", statuscode);
			netJobTask.setListener(this);
			netJobTask.start();
		}
	}

	/**
	 * Restarts at page 1 with an empty array, so the next response replaces the list.
	 */
	public void refresh()
	{
		pagenum = 1;
		jsonArray = new JSONArray();
		requestNetJob(type);
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception
	{
		SHDialog.dismissProgressDiaolg();
		// Parsed from the result's string form; a missing ToTalPage or TotalRecordNum reads as 0
		// through optInt.
		JSONObject jsonObject = new JSONObject(task.getResult().toString());
		ToTalPage = jsonObject.optInt("ToTalPage");
		jsonArray = CommonUtil.combineArray(jsonArray,
				jsonObject.optJSONArray("JobList"));
		adapter.setArray(jsonArray);
		listView.setTotalNum(jsonObject.optInt("TotalRecordNum"));
		// Stops the swipe spinner whether the load came from a pull, a load-more or a broadcast.
		mRefresh.setRefreshing(false);
	}

	@Override
	public void onTaskFailed(SHTask task)
	{
		SHDialog.dismissProgressDiaolg();
		mRefresh.setRefreshing(false);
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
	public void onDestroy()
	{
		super.onDestroy();
		getActivity().unregisterReceiver(rec);
	}

}
