/*
 * Shows the "find" menu: record, shield, homepage, collect, account, agreement, version check,
 * feedback, scan, about, help and logout entries. Most entries open a fragment inside
 * `SHContainerActivity` by putting its class name in the "class" extra. Record, shield, homepage
 * and collect first pass through `isOn`, which sends logged-out users to the login screen. A
 * config request runs when the view is created and again on each version click. Both share one
 * task callback, which fills in the newest-version label. `isShowUpdate` decides whether that
 * callback also tells the user they are up to date. A broadcast receiver, registered in
 * `onViewCreated` and unregistered in `onDestroy`, shows the config manager's UI when the config
 * status changes.
 */
package com.quavalor.offer.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHApplication;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.home.OfferAgreementFragment;
import com.quavalor.offer.home.OfferLoginFragment;
import com.quavalor.offer.home.OfferMainActivity;
import com.quavalor.offer.job.OfferJobListFragment;
import com.quavalor.offer.more.account.OfferAccountFragment;
import com.quavalor.offer.more.homepage.OfferHomePageFragment;
import com.next.config.SHConfigManager;
import com.next.config.SHVersion;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;

public class OfferFindFragment extends BaseFragment implements ITaskListener{
	
	@ViewInit(id = R.id.rl_record, onClick = "onClick")
	private RelativeLayout mRlRecord;
	@ViewInit(id = R.id.rl_shield, onClick = "onClick")
	private RelativeLayout mRlShield;
	@ViewInit(id = R.id.rl_homepage, onClick = "onClick")
	private RelativeLayout mRlHomePage;
	@ViewInit(id = R.id.iv_point_record)
	private ImageView mIvPointRecord;
	@ViewInit(id = R.id.rl_about, onClick = "onClick")
	private RelativeLayout mRlAbout;
	@ViewInit(id = R.id.rl_quit, onClick = "onClick")
	private RelativeLayout mRlQuit;
	@ViewInit(id = R.id.rl_scan, onClick = "onClick")
	private RelativeLayout mRlScan;
	@ViewInit(id = R.id.rl_feedback, onClick = "onClick")
	private RelativeLayout mRlFeedBack;
	@ViewInit(id = R.id.rl_help, onClick = "onClick")
	private RelativeLayout mRlHelp;
	@ViewInit(id = R.id.rl_version, onClick = "onClick")
	private RelativeLayout mRlVersion;
	@ViewInit(id = R.id.tv_version_new)
	private TextView mTvNewVersion;
	@ViewInit(id = R.id.tv_version_current)
	private TextView mTvCurrentVersion;
	@ViewInit(id = R.id.rl_agreement, onClick = "onClick")
	private RelativeLayout mRlAgreement;
	@ViewInit(id = R.id.rl_collect, onClick = "onClick")
	private RelativeLayout mRlCollect;
	@ViewInit(id = R.id.rl_account, onClick = "onClick")
	private RelativeLayout mRlAccount;
	
	/**
	 * Set only by a version-row click and cleared after every finished config task. Only a check
	 * the user asked for can produce the "already latest" toast, never the silent check made on
	 * view creation.
	 */
	private boolean isShowUpdate;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("发现");
		
		// Fills the current-version label once; the newest-version label is filled later by
		// `onTaskFinished`.
		mTvCurrentVersion.setText("当前版本V"+SHEnvironment.getInstance().getVersion().toString());
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("core_notification_config_status_changed");
		// Registered on the host activity, so it must be unregistered in `onDestroy`, or the
		// activity keeps a receiver that points back into this fragment.
		getActivity().registerReceiver(mBroadcastReceiver, filter);
		// A silent check: `isShowUpdate` is still false, so a successful reply only updates the
		// newest-version label.
		requestConfig();
		
		// Shows the record dot when the main activity's shared unread count is positive; it stays
		// as laid out otherwise.
		if(OfferMainActivity.msgRecord > 0) mIvPointRecord.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_find, container, false);
		
		return v;
	}
	
	/**
	 * Reacts only to the config-status action it was registered for and hands the current activity
	 * to the config manager's `show`.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SHConfigManager.getInstance();
			if(action.equals("core_notification_config_status_changed")){
				SHConfigManager.getInstance().show(getActivity());
			}
			
		}
	};
	
	/**
	 * The container intent is built before the switch and reused by most cases, each adding its
	 * own "class" extra. Agreement, scan, help and logout build their own intents instead.
	 */
	private void onClick(View v){
		Intent intent = new Intent(getActivity(), SHContainerActivity.class);
		boolean flag;
		switch (v.getId()) {
		// Gated by login. The dot is hidden on entry, and the flag-4 status broadcast goes out
		// only when the shared count is already 0. The list fragment is opened with type 5, unlike
		// the collect entry's type 4.
		case R.id.rl_record:
			flag = isOn();
			if(flag){
				mIvPointRecord.setVisibility(View.INVISIBLE);
				if(OfferMainActivity.msgRecord == 0){
					Intent intent_cast = new Intent();
					intent_cast.setAction("intent_msg_status_changed");
					intent_cast.putExtra("flag", 4);
					getActivity().sendBroadcast(intent_cast);
				}
				intent.putExtra("class", OfferJobListFragment.class.getName());
				intent.putExtra("type", 5);
				startActivity(intent);
			}
			break;
			
		case R.id.rl_shield:
			flag = isOn();
			if(flag){
				intent.putExtra("class", OfferSheildFragment.class.getName());
				startActivity(intent);
			}
			break;
			
		// Unlike the other personal entries, account opens without the `isOn` login check.
		case R.id.rl_account:
			intent.putExtra("class", OfferAccountFragment.class.getName());
			startActivity(intent);
			break;
			
		case R.id.rl_homepage:
			flag = isOn();
			if(flag){
				intent.putExtra("class", OfferHomePageFragment.class.getName());
				startActivity(intent);
			}
			break;
			
		case R.id.rl_collect:
			flag = isOn();
			if(flag){
				intent.putExtra("class", OfferJobListFragment.class.getName());
				intent.putExtra("type", 4);
				startActivity(intent);
			}
			break;
			
		case R.id.rl_agreement:
			
			Intent agreementIntent = new Intent(getActivity(), SHContainerActivity.class);
			agreementIntent.putExtra("class", OfferAgreementFragment.class.getName());
			startActivity(agreementIntent);
			break;
			
		// Points the config manager at the config endpoint and shows a progress dialog. It then
		// sets `isShowUpdate` before requesting, so the reply can report "already latest"; the
		// dialog is dismissed in either task callback.
		case R.id.rl_version:
			SHConfigManager.getInstance().setURL("https://mobile.jobsite.example/get_config");
			SHDialog.ShowProgressDiaolg(getActivity(), "正在检查更新...");
			isShowUpdate = true;
			requestConfig();
			break;
			
		case R.id.rl_feedback:
			intent.putExtra("class", OfferFeedBackFragment.class.getName());
			startActivity(intent);
			break;
			
		// Request code 0 is the value `onActivityResult` checks to pick up the scan result.
		case R.id.rl_scan:
			Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
	        startActivityForResult(openCameraIntent, 0);
			break;
			
		case R.id.rl_about:
			intent.putExtra("class", OfferAboutFragment.class.getName());
			startActivity(intent);
			break;
			
		// The dialog is tied to the application's current activity, not to `getActivity()`.
		// Confirming fires `ACTION_CALL` straight away, which on Android needs the `CALL_PHONE`
		// permission.
		case R.id.rl_help:
			SweetDialog dia_call = new SweetDialog(SHApplication.getInstance().getCurrentActivity(), 3);
			dia_call.setTitleText("提示");
			dia_call.setContentText("是否拨打客服电话4000-000-000？");
			dia_call.showCancelButton(true);
			dia_call.setConfirmClickListener(new SweetDialog.OnSweetClickListener() {
				
				@Override
				public void onClick(SweetDialog sweetAlertDialog) {
					Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000-000-000"));
					startActivity(call);
				}
			});
			dia_call.show();
			break;
			
		// With no session this only shows a toast and returns, skipping the broadcasts and the
		// session reset below.
		case R.id.rl_quit:
			if (CommonUtil.isEmpty(SHEnvironment.getInstance().getSession())) {
				// 尚未登录，只做提示
				SHToast.showToast(getActivity(), "尚未登录哦～", 1000);
				return;
			}
			// Status 0 in the login-status broadcast, followed by the tab broadcast, lets other
			// listening screens react to the logout before this activity finishes.
			Intent intent_cast = new Intent();
			intent_cast.setAction("intent_login_status_changed");
			intent_cast.putExtra("status", 0);
			getActivity().sendBroadcast(intent_cast);
			
			Intent intent_tab = new Intent();
			intent_tab.setAction("intent_tab_search_center");
			getActivity().sendBroadcast(intent_tab);
			
			// Clearing the session makes `isOn` and the logout check treat the user as logged out
			// from here on. Auto-login is switched off and synced so that stored user info does
			// not log them straight back in.
			SHEnvironment.getInstance().setSession("");
			UserInfoManager.getInstance().setAutoLogin(false);
			UserInfoManager.getInstance().sync(getActivity(), true);
			
			// Opens the login screen and then finishes this activity, so back does not return to
			// the logged-out menu.
			Intent intent_login = new Intent(getActivity(), SHContainerActivity.class);
			intent_login.putExtra("class", OfferLoginFragment.class.getName());
			startActivity(intent_login);
			getActivity().finish();
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends no arguments; its result and any failure arrive in this fragment's task callbacks,
	 * shared with the version click.
	 */
	private void requestConfig(){
		SHPostTaskM configTask = new SHPostTaskM();
		configTask.setUrl("https://mobile.jobsite.example/get_config");
		
		configTask.setListener(this);
		configTask.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans return early, so `data` is read only for `RESULT_OK`.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 0) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
        }
    }
	
	/**
	 * Returns true when a session exists. Otherwise it opens the login screen as a side effect and
	 * returns false, so callers only open their page when true.
	 */
	private boolean isOn() {
		if (!CommonUtil.isEmpty(SHEnvironment.getInstance().getSession())) {
			return true;
		} else {
			// 未登录
			Intent intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class", OfferLoginFragment.class.getName());
			startActivity(intent);
			return false;
		}
	}
	
	/**
	 * Expects a JSON object whose "update" object holds "newVersion". That label is updated on
	 * every reply, even the silent one from `onViewCreated`. The toast appears only when the user
	 * asked and `isNewer` reports false against the current version. For example, a version click
	 * whose reply is not newer than the running version shows "already latest".
	 */
	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		
		JSONObject json = (JSONObject)task.getResult();
		mTvNewVersion.setText("最新版本V"+json.getJSONObject("update").getString("newVersion"));
		
		SHVersion newV = new SHVersion(json.getJSONObject("update").getString("newVersion"));
		
		if(isShowUpdate && !newV.isNewer(SHEnvironment.getInstance().getVersion())){
			SHToast.showToast(getActivity(), "当前已是最新版本！", 1000);
		}
		// Reset on every reply so that a later silent check cannot show the toast.
		isShowUpdate = false;
	}
	
	/**
	 * Also closes the version-check dialog, then shows the server message from the failed task.
	 */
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
