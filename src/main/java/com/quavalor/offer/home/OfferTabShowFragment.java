/*
 * Shows a paged list of video shows that loads the first time the tab becomes visible, reloads
 * from page 1 on a swipe-down and appends the next page on load-more. When stored credentials and
 * the auto-login flag are present, it also logs in and then fetches the user's profile. The login,
 * profile and show requests all report to this fragment's single listener, which tells them apart
 * by comparing the finished task with the stored task fields. The shared state is `showArray` and
 * `pageNum`, which build up across pages until a refresh resets them.
 */
package com.quavalor.offer.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHApplication;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.ShowAdapter;
import com.quavalor.offer.more.homepage.OfferHomePageFragment;
import com.quavalor.offer.resume.SelfInfoFragment;
import com.quavalor.offer.widget.SHListView;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferTabShowFragment extends BaseFragment implements
		ITaskListener, SHListView.OnLoadMoreListener {

	@ViewInit(id = R.id.lv_show)
	private SHListView mLvShow;
	@ViewInit(id = R.id.refresh)
	private SwipeRefreshLayout mRefresh;
	
	private ShowAdapter adapter;
	/**
	 * Holds every page received so far. A refresh replaces it, and the adapter is pointed at the
	 * current array again each time a page arrives.
	 */
	private JSONArray showArray = new JSONArray();
	
	/**
	 * The three task references exist so `onTaskFinished` and `onTaskFailed` can work out, by
	 * identity, which request completed. A new request of the same kind overwrites its field.
	 */
	private SHPostTaskM loginTask;
	private SHPostTaskM userInfoTask;
	private SHPostTaskM showTask;
	
	/**
	 * The page number starts at 1, goes back to 1 on refresh and goes up by one for each
	 * load-more, so the third load-more after a refresh asks for page 4.
	 */
	private int pageNum = 1;
	
	// the show list is loaded the first time the tab becomes visible
	private boolean isFirst = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("视频秀");
		mDetailTitlebar.setLeftButton(0, null);
		mDetailTitlebar.setRightButton("我的主页", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty session means nobody is logged in, so the button opens the login
				// screen. Otherwise it opens the user's home page. Both screens are hosted by the
				// container activity, which is told the fragment class name.
				if(CommonUtil.isEmpty(SHEnvironment.getInstance().getSession())) {
					Intent intent = new Intent(getActivity(),SHContainerActivity.class);
					intent.putExtra("class", OfferLoginFragment.class.getName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),SHContainerActivity.class);
					intent.putExtra("class", OfferHomePageFragment.class.getName());
					startActivity(intent);
				}
			}
		});
		// Auto-login only starts when a stored name, a stored password and the auto-login setting
		// are all present.
		if(!CommonUtil.isEmpty(UserInfoManager.getInstance().getName()) && !CommonUtil.isEmpty(UserInfoManager.getInstance().getPassword()) && UserInfoManager.getInstance().isAutoLogin()) {
			autoLogin();
		}
		mRefresh.setColorScheme(android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		mRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The page and the array are reset together so that `combineArray` builds
						// from an empty list. The adapter keeps showing the old array until the
						// new result calls `setJsonArray`.
						pageNum = 1;
						showArray = new JSONArray();
						requestShow();
					}
				});
		adapter = new ShowAdapter(getActivity());
		adapter.setJsonArray(showArray);
		mLvShow.setAdapter(adapter);
		mLvShow.setOnLoadMoreListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_show, container,
				false);
		return view;
	}
	
	private void autoLogin() {
		loginTask = new SHPostTaskM();
		loginTask.setUrl("https://mobile.jobs.example/login");
		// The environment session is cleared before logging in. The login result stores the new
		// session, and later requests read it.
		SHEnvironment.getInstance().setSession("");
		SHEnvironment.getInstance().setLoginId(UserInfoManager.getInstance().getName());
		SHEnvironment.getInstance().setPassword(UserInfoManager.getInstance().getPassword());
		loginTask.getTaskArgs().put("UserNameType", "mobile");
		loginTask.getTaskArgs().put("RoleID", "jobhunter");
		loginTask.getTaskArgs().put("RegisterFrom", "安卓");
		loginTask.getTaskArgs().put("UserSpread", 0);
		loginTask.getTaskArgs().put("UserInformationId", "");
		loginTask.getTaskArgs().put("RegisterIp", SHEnvironment.getPhoneIp());
		loginTask.getTaskArgs().put("Lng", Location.getInstance().getLng());
		loginTask.getTaskArgs().put("Lat", Location.getInstance().getLat());
		// The city is sent as "province-city", built from the location singleton's two values.
		loginTask.getTaskArgs().put("RegisterCity", Location.getInstance().getPro() + "-" + Location.getInstance().getCity());
		loginTask.setListener(this);
		loginTask.start();
	}
	
	private void requestShow() {
		showTask = new SHPostTaskM();
		showTask.setUrl("https://mobile.jobs.example/GetResumeVideoShows");
		showTask.getTaskArgs().put("sessionId", SHEnvironment.getInstance().getSession());
		showTask.setListener(this);
		// With a page size of 10, pageNum 3 asks the server for the third block of ten shows.
		showTask.getTaskArgs().put("PageNum", pageNum);
		showTask.getTaskArgs().put("PageSize", 10);
		showTask.getTaskArgs().put("Mcode", SHEnvironment.getIMEI(SHApplication.getContext()));
		showTask.start();
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		// The login branch parses the result text, stores the session, new id and profile state,
		// and saves them. It then starts the profile request and broadcasts a login status of 1.
		if(task == loginTask) {
			JSONObject json = new JSONObject(task.getResult().toString());
			SHEnvironment.getInstance().setSession(json
					.getString("SessionId"));
			UserInfoManager.getInstance().setNewId(
					json.getString("UserId"));
			UserInfoManager.getInstance().setPersonInfoState(
					json.getBoolean("PersonInfoState"));
			UserInfoManager.getInstance().sync(getActivity(), true);
			userInfoTask = new SHPostTaskM();
			userInfoTask.setUrl("https://mobile.jobs.example/getuserinformationbysession");
			userInfoTask.setListener(this);
			userInfoTask.start();
			Intent intent=new Intent();
			intent.setAction("intent_login_status_changed");
			intent.putExtra("status", 1);
			SHApplication.getContext().sendBroadcast(intent);
			// This only runs when the host activity was opened with `complete=true` and the server
			// reports the personal info as not yet filled in. In that case it opens the self-info
			// screen.
			if(getActivity() != null && getActivity().getIntent().getBooleanExtra("complete", false)) {
				if(!json.getBoolean("PersonInfoState")) {
					Intent selfInfoIntent = new Intent(getActivity(),SHContainerActivity.class);
					selfInfoIntent.putExtra("class", SelfInfoFragment.class.getName());
					selfInfoIntent.putExtra("isFirst", false);
					startActivity(selfInfoIntent);
				}
			}
		} else if(task == userInfoTask) {
			// Copies the profile fields into `UserInfoManager` and saves them. The numeric
			// `UserInformationID` is stored as a string.
			JSONObject json = new JSONObject(task.getResult().toString());
			UserInfoManager.getInstance().setMoblie(json.getString("MobileNumber"));
			UserInfoManager.getInstance().setEmail(json.getString("EmailAddress"));
			UserInfoManager.getInstance().setDisplayName(json.getString("DisplayName"));
			UserInfoManager.getInstance().setUserId(json.getInt("UserInformationID") + "");
			UserInfoManager.getInstance().setNickName(json.getString("NickName"));
			UserInfoManager.getInstance().sync(getActivity(), true);
		} else if(task == showTask) {
			// The spinner stops here. Unlike the other branches, this result is used directly as a
			// `JSONObject` instead of being parsed from text.
			mRefresh.setRefreshing(false);
			JSONObject json = (JSONObject) task.getResult();
			// The new page is appended to the pages already held. The total record count is handed
			// to the list view, which uses it for load-more.
			showArray = CommonUtil.combineArray(showArray, json.getJSONArray("VideoShowList"));
			mLvShow.setTotalNum(json.getInt("TotalRecordNum"));
			adapter.setJsonArray(showArray);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
		// The refresh spinner is stopped only for the show request. The error dialog is skipped if
		// the fragment is no longer attached to an activity.
		SHDialog.dismissProgressDiaolg();
		if (task == showTask) {
			mRefresh.setRefreshing(false);
		}
		if (getActivity() == null) {
			return;
		}
		new SweetDialog(getActivity(), 1)
				.setTitleText("提示").setContentText(
						task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int count, int total) {
		
	}

	@Override
	public void onTaskTry(SHTask task) {
		
	}

	@Override
	public void onLoadMore() {
		// The page is incremented before the request, so the next request fetches the following
		// page.
		pageNum++;
		requestShow();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first time the tab becomes visible triggers a load. Clearing `isFirst` stops
		// later tab switches from loading again.
		if (isVisibleToUser&&isFirst) {
			requestShow();
			isFirst=false;
		}
	}
	
}
