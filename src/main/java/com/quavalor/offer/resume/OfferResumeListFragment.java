/*
 * Shows the signed-in user's resumes in a pull-to-refresh list and runs the resume actions
 * (create, rename, delete, refresh, visibility setting, video-show publish or cancel) as
 * SHPostTaskM requests whose replies come back to onTaskFinished or onTaskFailed. Each request is
 * kept in its own field so those callbacks can tell tasks apart by reference, and most finished
 * actions re-request the list, which rebuilds the adapter through loadViewResumeList. The list
 * reply is also kept whole as mJsonResult, whose person fields feed the first row and resume
 * creation, so creating a resume does nothing until one list load has succeeded. A broadcast
 * receiver registered in onViewCreated and removed in onDestroy reloads or clears the list when
 * login state, profile or resumes change.
 */
package com.quavalor.offer.resume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.ViewUtil;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.ResumeSetAdapter;
import com.quavalor.offer.home.OfferLoginFragment;
import com.quavalor.offer.more.OfferFindFragment;
import com.quavalor.offer.more.msg.OfferMsgFragment;
import com.quavalor.offer.video.MediaRecorderActivity;
import com.quavalor.offer.video.OfferShowVideoActivity;
import com.quavalor.offer.widget.DrawableCenterButton;
import com.next.intf.ITaskListener;
import com.next.net.SHCacheType;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.next.util.SHEnvironment;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferResumeListFragment extends BaseFragment implements ITaskListener, View.OnClickListener {

	@ViewInit(id = R.id.btn_show, onClick = "onClick")
	private Button btnShow;
	@ViewInit(id = R.id.btn_add, onClick = "onClick")
	private Button btnAdd;
	@ViewInit(id = R.id.btn_add1, onClick = "onClick")
	private Button mbtnAdd1;
	@ViewInit(id = R.id.refresh)
	private SwipeRefreshLayout mRefresh;
	private ListView listView;
	private ScrollView scrollview;
	private RelativeLayout rlNoResume;

	/**
	 * Each task field holds only the latest request of its kind; a new request replaces the old
	 * one, so a late reply from a replaced task matches no branch in onTaskFinished and only
	 * closes the progress dialog.
	 */
	private SHPostTaskM resumeListTask;
	private SHPostTaskM resumeNameTask;
	private SHPostTaskM taskReleaseShow;
	private SHPostTaskM taskCancleShow;
	private SHPostTaskM resumeSettingTask;
	private SHPostTaskM resumeSettingSaveTask;
	private SHPostTaskM resumeRefreshTask;// 简历刷新
	private SHPostTaskM resumeDeleteTask;
	private SHPostTaskM resumeReleaseTask;
	private SHPostTaskM createTask;
	private SHPostTaskM resumeDetailTask;

	/**
	 * Visibility options from the setting request; null until that reply arrives, and the row's
	 * settings button does nothing while it is null.
	 */
	private JSONArray settingJsonArray;
	/**
	 * Current resume rows; an index here equals the adapter position and the list item position.
	 */
	private JSONArray mArray;
	private JSONArray relaseJsonArray;

	/**
	 * CodeID of the option marked as selected in the settings popup, seeded from the tapped row's
	 * IsPublic and replaced when an option is picked.
	 */
	private String resuemSettingSelectCodeId;

	private ResumeListAdapter mResumeAdapter;

	/**
	 * Views of the rename popup; inflated on its first show and reused by later shows.
	 */
	private Button btnSave;
	private Button btnCancle;
	private Button btnClose;
	private EditText etName;

	/**
	 * Whole reply of the last successful list request, or null before one arrives; creation is
	 * skipped while null and the first row reads PersonName and UserPreview from it.
	 */
	private JSONObject mJsonResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_resume_list, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		scrollview = (ScrollView) view.findViewById(R.id.scrollview);
		rlNoResume = (RelativeLayout) view.findViewById(R.id.rl_noresume);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Scrolls the outer container back to the top when the view is created.
		scrollview.smoothScrollTo(0, 0);
		
		// Registration here is undone in onDestroy; all three actions reach the same receiver,
		// which tells them apart by action string.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent_login_status_changed");
		intentFilter.addAction("intent_action_refresh_selfinfo");
		intentFilter.addAction("intent_action_refresh_resume");
		getActivity().registerReceiver(receiver, intentFilter);
		
		mDetailTitlebar.setTitle("我的简历");
		
		// The extra defaults to true, so the message button is shown unless the launching intent
		// passes false; tapping it goes through isOn, which opens login instead when there is no
		// session.
		if(getActivity().getIntent().getBooleanExtra("isHome", true)){
			mDetailTitlebar.setLeftButton("消息", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOn()) {
						Intent intent = new Intent(getActivity(), SHContainerActivity.class);
						intent.putExtra("class", OfferMsgFragment.class.getName());
						startActivity(intent);
					}
				}
			});
		}
		
		// The discover button opens its screen without any login check.
		mDetailTitlebar.setRightButton("发现", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SHContainerActivity.class);
				intent.putExtra("class", OfferFindFragment.class.getName());
				startActivity(intent);
			}
		});
		
		mRefresh.setColorScheme(
				android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_green_light);
		mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestResume();
			}
		});
		
		// The list and the setting options are requested independently, so the options may arrive
		// before or after the list.
		requestResume();
		requestSettingMap();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 跳转到简历详情
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SHContainerActivity.class);
				intent.putExtra("class", OfferResumeDetailFragment.class.getName());
				try {
					// If the row has no ResumeID the exception is printed and the detail screen
					// still opens, just without that extra.
					intent.putExtra("ResumeID", mArray.getJSONObject(position).getInt("ResumeID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns true only when a session is present; otherwise it opens the login screen itself and
	 * returns false, so callers only need to act on true.
	 */
	private boolean isOn() {

		if (!CommonUtil.isEmpty(SHEnvironment.getInstance().getSession())) {
			return true;
		} else {
			Intent intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class", OfferLoginFragment.class.getName());
			startActivity(intent);
		}
		return false;

	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int count, int total) {

	}

	/**
	 * The progress dialog shown here is closed by onTaskFinished or onTaskFailed; this is called
	 * on swipe-to-refresh, on broadcasts and after most changes.
	 */
	private void requestResume() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		resumeListTask = new SHPostTaskM();
		resumeListTask.setListener(this);
		resumeListTask.setUrl("https://mobile.jobsite.example/getresumelist");
		resumeListTask.start();
	}

	/**
	 * 修改简历名称
	 */
	private void requestChangeName(String str, int resumeID) {
		// Only an empty string is rejected; a name of spaces passes because isEmpty does not trim.
		if (str.isEmpty()) {
			SHToast.showToast(getActivity(), "请填写简历名字", 1000);
		} else {
			SHDialog.ShowProgressDiaolg(getActivity(), null);
			resumeNameTask = new SHPostTaskM();
			resumeNameTask.setListener(this);
			resumeNameTask.setUrl("https://mobile.jobsite.example/SetResumeNameByResumeId");
			resumeNameTask.getTaskArgs().put("ResumeId", resumeID);
			resumeNameTask.getTaskArgs().put("ResumeName", str);
			resumeNameTask.start();
		}

	}

	/**
	 * 发布视频秀
	 */
	private void requestReleaseVideoShow(int resumeID, int showId) {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		// A non-zero showId means the resume already has a video show, so it is cancelled by that
		// id; zero creates one for the resume with an empty nickname and description. Both replies
		// show a toast and reload the list.
		if (showId != 0) {
			taskCancleShow = new SHPostTaskM();
			taskCancleShow.setUrl("https://mobile.jobsite.example/DeleteResumeVideoShow");
			taskCancleShow.getTaskArgs().put("ShowId", showId);
			taskCancleShow.setListener(this);
			taskCancleShow.start();
		} else {
			taskReleaseShow = new SHPostTaskM();
			taskReleaseShow.setUrl("https://mobile.jobsite.example/CreateResumeVideoShow");
			taskReleaseShow.getTaskArgs().put("SessionId", SHEnvironment.getInstance().getSession());
			taskReleaseShow.getTaskArgs().put("NickName", "");
			taskReleaseShow.getTaskArgs().put("ResumeId", resumeID);
			taskReleaseShow.getTaskArgs().put("ShowDes", "");
			taskReleaseShow.setListener(this);
			taskReleaseShow.start();
		}
	}

	/**
	 * 请求设置选项
	 */
	private void requestSettingMap() {
		// No progress dialog is shown for this background load, and the reply is stored
		// persistently by the task's cache type; its result is read as a JSONArray.
		resumeSettingTask = new SHPostTaskM();
		resumeSettingTask.setUrl("https://mobile.jobsite.example/getcodeitembycate");
		resumeSettingTask.setChacheType(SHCacheType.PERSISTENT);
		resumeSettingTask.getTaskArgs().put("cate", "PublicGCategory");
		resumeSettingTask.setListener(this);
		resumeSettingTask.start();
	}

	/**
	 * 保存简历设置
	 */
	private void requestSettingSave(int resumeId, String code) {
		// code is the chosen option's CodeID; the reply only shows a toast because the row was
		// already updated locally in showSettingPopupWindow.
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		resumeSettingSaveTask = new SHPostTaskM();
		resumeSettingSaveTask.setUrl("https://mobile.jobsite.example/SetPublicResumeByResumeId");
		resumeSettingSaveTask.getTaskArgs().put("ResumeId", resumeId);
		resumeSettingSaveTask.getTaskArgs().put("IsPublic", code);
		resumeSettingSaveTask.setListener(this);
		resumeSettingSaveTask.start();
	}

	/**
	 * 刷新简历
	 */
	private void requestRefreshResume(int id) {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		resumeRefreshTask = new SHPostTaskM();
		resumeRefreshTask.setUrl("https://mobile.jobsite.example/RefreshResumeByResumeId");
		resumeRefreshTask.getTaskArgs().put("resumeid", id);
		resumeRefreshTask.setListener(this);
		resumeRefreshTask.start();
	}

	/**
	 * 删除简历
	 */
	private void requestDeleteResume(final int id) {
		// The dialog cannot be dismissed by back or outside taps, so the delete request starts
		// only from the confirm button.
		SweetDialog dialog = new SweetDialog(getActivity(), 0);
		dialog.setCancelable(false);
		dialog	.setTitleText("提示")
				.showCancelButton(true)
				.setContentText("您确认要删除此份简历？")
				.setConfirmClickListener(new SweetDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetDialog sweetAlertDialog) {
						SHDialog.ShowProgressDiaolg(getActivity(), null);
						resumeDeleteTask = new SHPostTaskM();
						resumeDeleteTask.setUrl("https://mobile.jobsite.example/deleteresumebyresumeid");
						resumeDeleteTask.getTaskArgs().put("resumeid", id);
						// The outer instance is named explicitly because this inside the anonymous
						// class would be the click listener.
						resumeDeleteTask.setListener(OfferResumeListFragment.this);
						resumeDeleteTask.start();
						sweetAlertDialog.dismiss();
					}
				}).showCancelButton(true)
				.show();
	}

	/**
	 * 加载简历列表
	 * 
	 */
	private void loadViewResumeList(JSONArray array) {
		// A new adapter is built on every load instead of notifying the old one, which also
		// discards the popups the old adapter held.
		mResumeAdapter = new ResumeListAdapter();
		mArray = array;
		listView.setAdapter(mResumeAdapter);
		// Called after setAdapter so the height is computed from the new rows.
		ViewUtil.setListViewHeight(listView);
		btnAdd.setVisibility(View.VISIBLE);
		// Example: 0 rows shows the empty view and the add button; 2 rows hides the empty view and
		// keeps the button; exactly 3 rows hides both.
		if (mArray.length() > 0) {
			rlNoResume.setVisibility(View.GONE);
			if (mArray.length() == 3) {
				btnAdd.setVisibility(View.GONE);
			}
		} else {
			rlNoResume.setVisibility(View.VISIBLE);
		}
		// Shown after any load, including the empty list passed after a failed request or a
		// logout.
		scrollview.setVisibility(View.VISIBLE);
	}

	/**
	 * Passes only when there is a session and the profile state check succeeds; with no session it
	 * opens login with complete set, and with an incomplete profile it opens SelfInfoFragment with
	 * isFirst false.
	 */
	private boolean isLoginAndComplete() {
		if (SHEnvironment.getInstance().getSession().isEmpty()) {
			Intent intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class", OfferLoginFragment.class.getName());
			intent.putExtra("complete", true);
			startActivity(intent);
		} else if (!UserInfoManager.getInstance().isPersonInfoState()) {
			Intent intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class", SelfInfoFragment.class.getName());
			intent.putExtra("isFirst", false);
			startActivity(intent);
		} else
			return true;
		return false;
	}

	/**
	 * 新建简历
	 */
	private void createResumeBeforeLogin() {
		// Needs both the login and profile gates and a loaded list reply, because PersonID comes
		// from mJsonResult.
		if (isLoginAndComplete() && mJsonResult != null) {
			SHDialog.ShowProgressDiaolg(getActivity(), "");
			createTask = new SHPostTaskM();
			createTask.setUrl("https://mobile.jobsite.example/createresume");
			createTask.getTaskArgs().put("ResumeName", "我的简历");
			try {
				// If PersonID cannot be read the exception is printed and the task is never
				// started.
				createTask.getTaskArgs().put("PersonId", mJsonResult.getInt("PersonID"));
				createTask.setListener(this);
				createTask.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 监听登录状态变化及资料、简历刷新的广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// Status 1 reloads from the server and status 0 clears the list locally without a request;
		// a missing status reads as -1 and changes nothing. The other two actions always reload.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent_login_status_changed")) {
				if (intent.getIntExtra("status", -1) == 1) {
					requestResume();
				} else if (intent.getIntExtra("status", -1) == 0) {
					loadViewResumeList(new JSONArray());
				}
			} else {
				requestResume();
			}
		}
	};

	/**
	 * 简历列表的适配器
	 * 
	 * 
	 */
	private class ResumeListAdapter extends BaseAdapter {
		/**
		 * The name popup is built once per adapter and reused; the settings popup and its adapter
		 * are rebuilt on each show.
		 */
		private PopupWindow popNameProperty;
		private PopupWindow popWindowProperty;
		private ResumeSetAdapter adapterProperty;

		public ResumeListAdapter() {
		}

		@Override
		public int getCount() {
			// Counts rows straight from the fragment's mArray, so a null array yields an empty
			// list.
			return mArray == null ? 0 : mArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Rows read their data from mArray by position instead of through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Holders for the first row fill the person and video fields; holders for other rows leave
		 * those fields null.
		 */
		private class ViewHolder {
			TextView tvName;
			Button btnStart;
			/**
			 * 简历刷新时间
			 */
			TextView tvResumeUpdateTime;
			/**
			 * 简历完成状态
			 */
			TextView tvResumeState;
			/**
			 * 简历名称
			 */
			Button btnResumeName;
			TextView tvResumeName;
			ImageView imgPhoto;
			TextView tvMotto;
			/**
			 * 发布视频秀按钮
			 */
			DrawableCenterButton btnResumeRelease;
			/**
			 * 简历设置按钮
			 */
			DrawableCenterButton btnResumeSetting;
			DrawableCenterButton btnResumeRefresh;
			Button btnResumeDelete;
			ImageView imgVideoSnap;
			private RelativeLayout rlVideo;
			LinearLayout llButtom;
			ImageView imgResumeDefault;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// The first row uses a layout with the person header and video area, colored
				// differently from the others.
				if (position == 0) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_resume1, parent, false);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
					holder.tvMotto = (TextView) convertView.findViewById(R.id.tv_motto);
					holder.imgVideoSnap = (ImageView) convertView.findViewById(R.id.img_video_snap);
					holder.btnStart = (Button) convertView.findViewById(R.id.btn_start);
					holder.llButtom = (LinearLayout) convertView.findViewById(R.id.ll_buttom);
					holder.imgResumeDefault = (ImageView) convertView.findViewById(R.id.img_resume_default);
					holder.rlVideo = (RelativeLayout) convertView.findViewById(R.id.rl_video_bg);
					// The video area's height is taken from CommonUtil.Window.getWidth() while its
					// width fills the parent.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, CommonUtil.Window.getWidth());
					holder.rlVideo.setLayoutParams(params);
					convertView.setBackgroundColor(Color.parseColor("#ffffff"));
					holder.llButtom.setBackgroundColor(Color.parseColor("#effaff"));
					holder.imgResumeDefault.setVisibility(View.GONE);
				} else {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_resume2, parent, false);
					holder.llButtom = (LinearLayout) convertView.findViewById(R.id.ll_buttom);
					holder.imgResumeDefault = (ImageView) convertView.findViewById(R.id.img_resume_default);
					convertView.setBackgroundColor(Color.parseColor("#f9f9f9"));
					holder.llButtom.setBackgroundColor(Color.parseColor("#eeeeee"));
					holder.imgResumeDefault.setVisibility(View.GONE);
				}
				// Views present in both layouts are found here for either kind of row.
				holder.btnResumeName = (Button) convertView.findViewById(R.id.btn_resume_name);
				holder.btnResumeDelete = (Button) convertView.findViewById(R.id.btn_resume_delete);
				holder.tvResumeUpdateTime = (TextView) convertView.findViewById(R.id.tv_resume_updatetime);
				holder.tvResumeState = (TextView) convertView.findViewById(R.id.tv_resume_state);
				holder.btnResumeRelease = (DrawableCenterButton) convertView
						.findViewById(R.id.btn_resume_release);
				holder.btnResumeSetting = (DrawableCenterButton) convertView
						.findViewById(R.id.btn_resume_setting);
				holder.btnResumeRefresh = (DrawableCenterButton) convertView
						.findViewById(R.id.btn_resume_refresh);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// The row object and its id are captured final, so each listener set below acts on
				// the row as it was at this bind.
				final JSONObject object = mArray.getJSONObject(position);
				final int resumeID = object.getInt("ResumeID");

				// Listeners are set again on each bind because recycled views would otherwise keep
				// those of an earlier row.
				holder.btnResumeName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							showChangeNamePopupWindow(v, object.getString("ResumeName"), resumeID);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				holder.btnResumeDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestDeleteResume(resumeID);
					}
				});

				// 发布视频秀
				holder.btnResumeRelease.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// A non-zero ShowId cancels the show. Otherwise both RVUrl3 and RVUrl
							// must be non-empty; then one of two fixed status codes opens the
							// release screen, a third code gives the rejection toast, and any
							// other code gives the re-record toast.
							if (object.getInt("ShowId") != 0) { // 取消发布
								requestReleaseVideoShow(resumeID, object.getInt("ShowId"));
							} else {// 发布视频秀
								if (object.getString("RVUrl3").isEmpty() || object.getString("RVUrl").isEmpty()) {
									SHToast.showToast(getActivity(), "视聘秀无法发布，请重新录制。", 0);
								} else {
									if (object.getString("VideoCheckStatusCode").equalsIgnoreCase(
											"95CDE095-5D2F-413B-A849-16A42CF06C86")
											|| object.getString("VideoCheckStatusCode").equalsIgnoreCase(
													"FB7A67B8-2C1C-46E8-A001-8143FDA92F66")) {
										Intent intent = new Intent(getActivity(), SHContainerActivity.class);
										intent.putExtra("class", OfferReleasVideoShowFragment.class.getName());
										Bundle bundleVideo = new Bundle();
										bundleVideo.putInt("ResumeID", resumeID);
										bundleVideo.putString("ResumeDetail", object.toString());
										bundleVideo.putBoolean("IsOnlyReleas", true);
										intent.putExtras(bundleVideo);
										startActivity(intent);
									} else if (object.getString("VideoCheckStatusCode").equalsIgnoreCase(
											"0340A2BD-67D4-4708-927D-AD7E64E18E89")) {
										SHToast.showToast(getActivity(), "您的视频审核未通过，请重新录制视频。", 0);
									} else {
										SHToast.showToast(getActivity(), "视聘秀无法发布，请重新录制。", 0);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				// 设置
				holder.btnResumeSetting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The row's IsPublic is stored before the popup opens so the popup
							// marks it as selected; nothing opens until the options have loaded.
							resuemSettingSelectCodeId = object.getString("IsPublic");
							if (settingJsonArray != null) {
								showSettingPopupWindow(v, resumeID, position);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				// 刷新简历
				holder.btnResumeRefresh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestRefreshResume(resumeID);
					}
				});

				// Header data comes from mJsonResult, which is set from the same list reply that
				// filled mArray.
				if (position == 0) {
					holder.tvName.setText(mJsonResult.getString("PersonName"));// 个人名字
					ImageLoaderUtil.displayImage(mJsonResult.getString("UserPreview"), holder.imgPhoto);// 个人头像
					ImageLoaderUtil.displayImage(object.getString("VideoSnap"), holder.imgVideoSnap);// 视频封面
					// Only one fixed status code gives the green background, and the same code is
					// the only one that opens the web report at VideoCharacter.
					if (object.getString("VideoCheckStatusCode").equalsIgnoreCase(
							"FB7A67B8-2C1C-46E8-A001-8143FDA92F66")) { // 审核通过
						holder.tvMotto.setBackgroundResource(R.drawable.bg_green_round_corner);
					} else {
						holder.tvMotto.setBackgroundResource(R.drawable.bg_gray_round_corner);
					}
					holder.tvMotto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (object.getString("VideoCheckStatusCode").equalsIgnoreCase("FB7A67B8-2C1C-46E8-A001-8143FDA92F66")) {
									Intent intenttest = new Intent(getActivity(), SHContainerActivity.class);
									intenttest.putExtra("class", SHWebViewFragment.class.getName());
									intenttest.putExtra("title", "个人视频性格报告");
									intenttest.putExtra("url", object.getString("VideoCharacter"));
									startActivity(intenttest);
								} else {
									SHToast.showToast(getActivity(), "请在视频审核通过后再来查看。", 1000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					// The start button opens the same detail screen as tapping the list item.
					holder.btnStart.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), SHContainerActivity.class);
							intent.putExtra("class", OfferResumeDetailFragment.class.getName());
							try {
								intent.putExtra("ResumeID", mArray.getJSONObject(position).getInt("ResumeID"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startActivity(intent);
						}
					});
				}

				holder.btnResumeName.setText(object.getString("ResumeName")); // 简历名字
				holder.tvResumeUpdateTime.setText(CommonUtil.Date.toYMR(object.getString("LastUpdatedTime"))); // 更新时间
				// IsComplete must be a JSON boolean; a missing key ends binding for this row in
				// the catch below.
				if (object.getBoolean("IsComplete")) { // 完成
					holder.tvResumeState.setText("完成");
					holder.tvResumeState.setTextColor(getActivity().getResources().getColor(R.color.color_green));
				} else {
					holder.tvResumeState.setText("未完成");
					holder.tvResumeState.setTextColor(getActivity().getResources().getColor(R.color.color_red_text));
				}

				// The label and icon follow the same ShowId test the click handler uses, so the
				// button shows which action a tap will take.
				if (object.getInt("ShowId") != 0) { // 取消发布
					holder.btnResumeRelease.setText("取消发布");
					Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_resume_release_select);
					holder.btnResumeRelease.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				} else {
					holder.btnResumeRelease.setText("发布视频秀");
					Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_resume_release_normal);
					holder.btnResumeRelease.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}

				// The settings icon shows the selected style only when IsPublic matches one fixed
				// code, compared case-insensitively.
				if (object.getString("IsPublic").equalsIgnoreCase("F4268868-F004-4DC9-9004-ECB63A313A30")) { // 公开
					Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_resume_setting_select);
					holder.btnResumeSetting.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				} else { // 非公开
					Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_resume_setting_normal);
					holder.btnResumeSetting.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}

				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_resume_refresh_normal);
				holder.btnResumeRefresh.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * 
		 * 设置简历名称
		 */
		private void showChangeNamePopupWindow(View parent, String name, final int resumeID) {
			// The popup and its views are created once; etName and the buttons are fragment fields
			// that keep pointing at this single popup.
			if (popNameProperty == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				View view = layoutInflater.inflate(R.layout.pop_resume_name, null);
				etName = (EditText) view.findViewById(R.id.et_name);
				btnSave = (Button) view.findViewById(R.id.btn_save);
				btnCancle = (Button) view.findViewById(R.id.btn_canacle);
				btnClose = (Button) view.findViewById(R.id.btn_close);

				popNameProperty = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
			}

			// The text is reset and the listeners replaced on each show so they use the current
			// row's name and resumeID.
			etName.setText(name);

			btnSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup closes after save even when the name is empty; requestChangeName
					// then only shows a toast.
					requestChangeName(etName.getText().toString(), resumeID);
					popNameProperty.dismiss();
				}
			});

			btnCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popNameProperty.dismiss();
				}
			});

			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popNameProperty.dismiss();
				}
			});

			// A non-null background is set so that outside touches can dismiss the popup.
			popNameProperty.setBackgroundDrawable(getResources().getDrawable(R.color.color_full_transparent));
			popNameProperty.setFocusable(true);
			popNameProperty.setOutsideTouchable(true);
			// The window resizes when the keyboard opens so the name field stays visible.
			popNameProperty.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popNameProperty.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popNameProperty.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_arrow_soild_right);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

				}
			});
		}

		private void showSettingPopupWindow(final View parent, final int resumeId, final int index) {
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.pop_option, null);
			ListView lv = (ListView) view.findViewById(R.id.lv_option);
			lv.setVerticalScrollBarEnabled(false);
			// The options and the currently selected code go to ResumeSetAdapter, which marks the
			// selected option.
			adapterProperty = new ResumeSetAdapter(getActivity(), settingJsonArray, resuemSettingSelectCodeId);
			lv.setAdapter(adapterProperty);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView, final int optionPosition, long id) {
					try {
						// The local row is updated first so its icon stays correct on rebind
						// before any reload; then the popup's mark and the tapped button's icon
						// follow.
						mArray.getJSONObject(index).put("IsPublic",
								settingJsonArray.getJSONObject(optionPosition).getString("CodeID"));
						resuemSettingSelectCodeId = settingJsonArray.getJSONObject(optionPosition).getString("CodeID");
						adapterProperty.setSelectCodeId(resuemSettingSelectCodeId);
						adapterProperty.notifyDataSetChanged();
						if (resuemSettingSelectCodeId.equalsIgnoreCase("F4268868-F004-4DC9-9004-ECB63A313A30")) { // 公开
							Drawable drawable = getActivity().getResources().getDrawable(
									R.drawable.ic_resume_setting_select);
							((DrawableCenterButton) parent).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
									null);
						} else { // 非公开
							Drawable drawable = getActivity().getResources().getDrawable(
									R.drawable.ic_resume_setting_normal);
							((DrawableCenterButton) parent).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
									null);
						}
						popWindowProperty.dismiss();
						// The save request runs after the popup is closed, with the newly chosen
						// code.
						requestSettingSave(resumeId, resuemSettingSelectCodeId);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

			// This field is assigned before the popup is shown, so the item listener above finds
			// it when an option is tapped.
			popWindowProperty = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			adapterProperty.setSelectCodeId(resuemSettingSelectCodeId);
			adapterProperty.notifyDataSetChanged();
			// Height is one 48dp row per option, e.g. 3 options give 144dp converted to pixels by
			// CommonUtil.dp2px.
			popWindowProperty.setHeight(settingJsonArray.length() * CommonUtil.dp2px(getActivity(), 48.0F));
			popWindowProperty.setBackgroundDrawable(getResources().getDrawable(R.color.color_full_transparent));
			popWindowProperty.setFocusable(true);
			popWindowProperty.setOutsideTouchable(true);
			popWindowProperty.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popWindowProperty.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_arrow_soild_right);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

				}
			});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Undoes the registration made in onViewCreated.
			getActivity().unregisterReceiver(receiver);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Both add buttons lead to the same creation path.
			createResumeBeforeLogin();
			break;
		case R.id.btn_add1:
			createResumeBeforeLogin();
			break;
		case R.id.btn_show:
			// The show button plays a fixed demo video with a fixed title.
			Intent intent = new Intent(getActivity(),OfferShowVideoActivity.class);
			intent.putExtra("url", "http://api.jobsite.example:8282/images/demo.mp4");
			intent.putExtra("title", "宣传视频");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		// The progress dialog is closed first, whichever task finished.
		SHDialog.dismissProgressDiaolg();
		// After creating a resume, its details are fetched by the ResumeId in the reply while the
		// list reloads at the same time.
		if (task == createTask) {
			JSONObject createdResume = (JSONObject) task.getResult();
			
			resumeDetailTask = new SHPostTaskM();
			resumeDetailTask.setUrl("https://mobile.jobsite.example/getresumeinfobyresumeid");
			resumeDetailTask.getTaskArgs().put("resumeid", createdResume.getInt("ResumeId"));
			resumeDetailTask.setListener(this);
			resumeDetailTask.start();
			
			requestResume();
		}
		else if (task == resumeListTask) {
			// Stops the swipe spinner and keeps the whole reply before taking its ResumeList array
			// for display.
			mRefresh.setRefreshing(false);
			mJsonResult = (JSONObject) task.getResult();
			mArray = mJsonResult.getJSONArray("ResumeList");
			loadViewResumeList(mArray);
		} else if (task == taskReleaseShow) {
			SHToast.showToast(getActivity(), "发布视频秀成功", 1000);
			requestResume();
		} else if (task == taskCancleShow) {
			SHToast.showToast(getActivity(), "发布视频秀已取消", 1000);
			requestResume();
		} else if (task == resumeSettingTask) {
			// Options are only stored here; the settings buttons use them on the next tap.
			settingJsonArray = (JSONArray) task.getResult();
		} else if (task == resumeRefreshTask) {
			SHToast.showToast(getActivity(), "简历刷新成功", 1000);
			requestResume();
		} else if (task == resumeDeleteTask) {
			SHToast.showToast(getActivity(), "简历删除成功", 1000);
			requestResume();
		} else if (task == resumeSettingSaveTask) {
			// The list is not reloaded after a save, since the row was already changed locally.
			SHToast.showToast(getActivity(), "简历设置成功", 1000);
		} else if (task == resumeNameTask) {
			requestResume();
		}else if(task == resumeDetailTask){
			// A microphone recorder is configured and prepared, then released; any setup exception
			// is ignored and release still runs.
			MediaRecorder recorder = new MediaRecorder();
			try {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile("/sdcard/test.amr");
				recorder.prepare();
			} catch (Exception e1) {
			}
			recorder.release();
			
			
			JSONObject resumeDetail = (JSONObject) task.getResult();
			
			// Opens the recorder screen with the new resume's questionnaire list and full detail,
			// starting at record index 1.
			Intent intent = new Intent(getActivity(), MediaRecorderActivity.class);
			intent.putExtra("QuestionnaireList", resumeDetail.getJSONArray("QuestionnaireList").toString());
			intent.putExtra("RecordIndex", 1);
			intent.putExtra("ResumeID", resumeDetail.getInt("ResumeId"));
			intent.putExtra("FirstRecord", true);
			intent.putExtra("IsComplete", true);
			intent.putExtra("AllQues", true);
			intent.putExtra("ResumeDetail", resumeDetail.toString());
			startActivity(intent);
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		// A failed list load stops the spinner and shows the empty state; any other failure shows
		// the server message in a dialog.
		if (task == resumeListTask) {
			mRefresh.setRefreshing(false);
			loadViewResumeList(new JSONArray());
		} else {
			new SweetDialog(getActivity(), 1)
			.setTitleText("提示")
			.setContentText(task.getRespInfo().getMessage())
			.show();
		}
	}

	@Override
	public void onTaskTry(SHTask task) {

	}

}
