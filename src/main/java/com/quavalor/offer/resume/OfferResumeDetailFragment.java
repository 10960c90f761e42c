/*
 * Shows one resume, picked by the ResumeID extra of the host activity's intent: personal details,
 * job targets, a work-experience list and a video area. onViewCreated registers a refresh receiver
 * and starts two posts, one for the resume detail and one for the per-question video URLs.
 * onTaskFinished tells results apart by comparing the finished task with the task fields. The
 * detail JSON is kept in mJsonResult and feeds the views, the adapter and the extras for the edit,
 * record and playback screens. Industry and function picks come back through onActivityResult, and
 * each pick is posted back to the server on its own.
 */
package com.quavalor.offer.resume;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.FileUtil;
import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.ViewUtil;
import com.quavalor.offer.R;
import com.quavalor.offer.function.OfferFunctionFragment;
import com.quavalor.offer.industry.OfferIndustryFragment;
import com.quavalor.offer.industry.data.Category;
import com.quavalor.offer.more.OfferFindFragment;
import com.quavalor.offer.video.MediaRecorderActivity;
import com.quavalor.offer.video.OfferVideoShowFragment;
import com.quavalor.offer.widget.ListViewForScrollView;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHDialog.DialogItemClickListener;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;
import com.sky.widget.sweetdialog.SweetDialog.OnSweetClickListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITaskListener and OnClickListener so that one instance handles every network task and
 * every view click on the page.
 */
public class OfferResumeDetailFragment extends BaseFragment implements
		ITaskListener, OnClickListener {
	/**
	 * Kept as fields because onTaskFinished matches results by reference. Each new request
	 * replaces its field, so only the latest task of each kind reaches its branch.
	 */
	private SHPostTaskM taskResumeDetail, taskDelete, taskVcrUrls;
	private ListViewForScrollView listView;
	private ExperienceAdapter adapterExperience;
	private TextView mtvName, mtvEdit, mtvSex, mtvBrith, mtvEdu, mtvWorKTime,
			mtvMoblie, mtvEmail, mtvVideoState, mtvVideoReason, mtvSchool,
			mtvMotto;
	private ImageView imgPhoto, imgVideoSnap;
	private Button btnStart, btnRecord, btnAddExp;
	private RelativeLayout rlVideoBg;
	private ScrollView scrollview;
	private LinearLayout llSchool;
	/**
	 * Position of the experience row whose delete request is in flight. It is read when taskDelete
	 * finishes to drop that row locally.
	 */
	int indexDelete;

	/**
	 * The annotation gives the view id and names the click method, which is this class's onClick
	 * switch.
	 */
	@ViewInit(id = R.id.rl_industry, onClick = "onClick")
	private RelativeLayout mRlIndustry;
	@ViewInit(id = R.id.rl_function, onClick = "onClick")
	private RelativeLayout mRlFunction;
	@ViewInit(id = R.id.tv_industry)
	private TextView mTvIndustry;
	@ViewInit(id = R.id.tv_function)
	private TextView mTvFunction;
	/**
	 * Used both as request codes for startActivityForResult and as the flag that tells request()
	 * which target to send.
	 */
	public static final int SEARCH_INDUSTRY = 0;
	public static final int SEARCH_FUNCTION = 1;
	/**
	 * Stays null until the first detail response arrives; the play and record handlers check for
	 * that before reading it.
	 */
	private JSONObject mJsonResult = null;
	/**
	 * Replaced as a whole on each detail response and after each delete. The adapter reads this
	 * field directly, so replacing it and notifying is enough to show the new rows.
	 */
	private JSONArray mArrayExperence = new JSONArray();
	private JSONArray mArrayQues = new JSONArray();
	/**
	 * Video URL result whose keys look like RVUrl<n>; the record action sheet is built from it and
	 * needs it to be non-null.
	 */
	private JSONObject mResultVcr;

	/**
	 * Current industry and function selections. They are seeded from the codes in the detail
	 * result, replaced by picker results, and sent to the pickers as the "selected" extra.
	 */
	private List<Category> industryList = new ArrayList<Category>();
	private List<Category> functionList = new ArrayList<Category>();
	/**
	 * Chinese numerals one to ten, used as question labels. Question n maps to index n-1, and the
	 * reverse lookup in the action sheet adds 1 back.
	 */
	private static final String[] INDESTRING = new String[] { "一", "二", "三", "四",
			"五", "六", "七", "八", "九", "十" };

	/**
	 * The single player child fragment placed in R.id.frame; onTaskFinished removes the old one
	 * before adding a replacement.
	 */
	private OfferVideoShowFragment videoFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because a fragment hands its view back to the framework instead of
		// attaching it.
		View view = inflater.inflate(R.layout.fragment_resume_detail,
				container, false);

		scrollview = (ScrollView) view.findViewById(R.id.scrollView);
		listView = (ListViewForScrollView) view.findViewById(R.id.list);

		imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
		imgVideoSnap = (ImageView) view.findViewById(R.id.img_video_snap);
		mtvName = (TextView) view.findViewById(R.id.tv_name);
		mtvEdit = (TextView) view.findViewById(R.id.tv_edit);
		mtvSex = (TextView) view.findViewById(R.id.tv_sex);
		mtvBrith = (TextView) view.findViewById(R.id.tv_brithday);
		mtvEdu = (TextView) view.findViewById(R.id.tv_education);
		mtvWorKTime = (TextView) view.findViewById(R.id.tv_work_time);
		mtvMoblie = (TextView) view.findViewById(R.id.tv_mobile);
		mtvSchool = (TextView) view.findViewById(R.id.tv_school);
		llSchool = (LinearLayout) view.findViewById(R.id.ll_school);

		mtvEmail = (TextView) view.findViewById(R.id.tv_email);
		mtvMotto = (TextView) view.findViewById(R.id.tv_motto);

		// square video area: height equals the window width
		rlVideoBg = (RelativeLayout) view.findViewById(R.id.rl_video_bg);
		rlVideoBg.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.Window.getWidth()));
		btnStart = (Button) view.findViewById(R.id.btn_start);
		mtvVideoState = (TextView) view.findViewById(R.id.tv_video_state);
		mtvVideoReason = (TextView) view.findViewById(R.id.tv_video_reason);
		btnRecord = (Button) view.findViewById(R.id.btn_record);
		btnAddExp = (Button) view.findViewById(R.id.btn_add_exp);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts the page scrolled to the top.
		scrollview.smoothScrollTo(0, 0);

		// Both actions lead to a full refetch through mReceiver. This registration pairs with the
		// unregister in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent_action_refresh_selfinfo");
		intentFilter.addAction("intent_action_refresh_resume");
		getActivity().registerReceiver(mReceiver, intentFilter);

		mDetailTitlebar.setTitle("我的简历");

		// Opens the find screen the same way as every other screen here: the container activity
		// plus the fragment class name in the "class" extra.
		mDetailTitlebar.setRightButton("发现", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SHContainerActivity.class);
				intent.putExtra("class",
						OfferFindFragment.class.getName());
				startActivity(intent);
			}
		});
		setClickListener();
		requestResumeDetail();
	}

	/**
	 * Shows the progress dialog, then starts the detail request and the video URL request
	 * together. Their results may arrive in either order, and the first one to finish dismisses
	 * the progress dialog. A missing ResumeID is sent as -1.
	 */
	private void requestResumeDetail() {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		taskResumeDetail = new SHPostTaskM();
		taskResumeDetail.setListener(this);
		taskResumeDetail
				.setUrl("https://api.resumeservice.example/getresumeinfobyresumeid");
		taskResumeDetail.getTaskArgs().put("resumeid",
				getActivity().getIntent().getIntExtra("ResumeID", -1));
		taskResumeDetail.start();

		requestVcrUrls();
	}

	/**
	 * The argument is spelled ResumeId here, unlike resumeid in the other requests; each name is
	 * sent exactly as written.
	 */
	private void requestVcrUrls() {
		taskVcrUrls = new SHPostTaskM();
		taskVcrUrls.setListener(this);
		taskVcrUrls.setUrl("https://api.resumeservice.example/GetVcrUrlByResumeId");
		taskVcrUrls.getTaskArgs().put("ResumeId",
				getActivity().getIntent().getIntExtra("ResumeID", -1));
		taskVcrUrls.start();
	}

	/**
	 * Every view listed here routes to the onClick(View) switch; list rows get their own listener
	 * below.
	 */
	private void setClickListener() {
		mtvMotto.setOnClickListener(this);
		mtvEdit.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnAddExp.setOnClickListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent(getActivity(),
						SHContainerActivity.class);
				intent.putExtra("class",
						OfferExperienceFragment.class.getName());
				intent.putExtra("ResumeID", getActivity().getIntent()
						.getIntExtra("ResumeID", -1));
				// The row position indexes mArrayExperence directly, because the adapter shows
				// rows in array order. If the JSON lookup fails, the editor still opens, only
				// without the "detail" extra.
				try {
					intent.putExtra("detail", mArrayExperence.getJSONObject(
							arg2 ).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * A fresh adapter is created for each detail response. ViewUtil.setListViewHeight is called
	 * after every change of rows, here and after a delete.
	 */
	private void setAdapter() {
		adapterExperience = new ExperienceAdapter();
		listView.setAdapter(adapterExperience);
		adapterExperience.notifyDataSetChanged();
		ViewUtil.setListViewHeight(listView);
	}

	/**
	 * Builds one "redo question" entry for each RVUrl<n> key with a non-empty value, plus a final
	 * "redo all" entry. For example, a non-empty RVUrl2 gives substring(5) = "2", which picks
	 * INDESTRING[1], so the label ends in "二". A bare "RVUrl" key is skipped by the length check.
	 * Entries follow the JSONObject's key order, and a parse error stops the loop but keeps the
	 * entries already added.
	 */
	private void showRecordVideoPopupWindow(View view) {

		List<String> list = new ArrayList<String>();
		Iterator<String> itKey = mResultVcr.keys();
		try {
			// one entry per recorded question, keys look like "RVUrl<n>"
			while (itKey.hasNext()) {
				String key = itKey.next();
				String value = mResultVcr.getString(key);
				if (key.startsWith("RVUrl") && !value.isEmpty()
						&& key.length() > 5) {
					list.add("重录问题"
							+ INDESTRING[Integer.parseInt(key.substring(5)) - 1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		list.add("全部重录");
		final String items[] = list.toArray(new String[list.size()]);

		SHDialog.showActionSheet(this.getActivity(), "重新录制", items,
				new DialogItemClickListener() {

					@Override
					public void onSelected(String result) {
						// Defaults to question 1 with all questions. A single-question label is
						// mapped back by stripping the prefix and looking up the numeral: "重录问题三"
						// gives "三", which is index 2, so question 3.
						int questionNumber = 1;
						boolean isAll = true;
						for (int index = 0; index < items.length; index++) {

							if (result.equals("全部重录")) {
								questionNumber = 1;
								isAll = true;
								break;
							}

							if (result.equals(items[index])) {
								questionNumber = Arrays.asList(INDESTRING).indexOf(
										result.replace("重录问题", "")) + 1;
								isAll = false;
								break;
							}
						}

						// Prepares an AMR microphone recorder and releases it at once, before the
						// recorder screen opens. Any failure during setup is swallowed, and
						// release still runs.
						MediaRecorder mr = new MediaRecorder();
						try {
							mr.setAudioSource(MediaRecorder.AudioSource.MIC);
							mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
							mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
							mr.setOutputFile("/sdcard/test.amr");
							mr.prepare();
						} catch (Exception e) {
						}
						mr.release();

						// FirstRecord is true when the resume has no RVUrl yet. ResumeID comes
						// from the detail result, not from the intent. If a JSON lookup fails, the
						// recorder screen is not started.
						try {
							Intent intent = new Intent(getActivity(),
									MediaRecorderActivity.class);
							intent.putExtra("QuestionnaireList",
									mArrayQues.toString());
							intent.putExtra("RecordIndex", questionNumber);
							intent.putExtra("ResumeID",
									mJsonResult.getInt("ResumeId"));
							intent.putExtra("FirstRecord", mJsonResult
									.getString("RVUrl").isEmpty());
							intent.putExtra("IsComplete", false);
							intent.putExtra("AllQues", isAll);
							intent.putExtra("ResumeDetail",
									mJsonResult.toString());
							startActivity(intent);
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.rl_industry:
			intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class",
					OfferIndustryFragment.class.getName());
			intent.putExtra("selected", (Serializable) industryList);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, SEARCH_INDUSTRY);
			// The slide animation is applied right after the picker is started.
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain);
			break;

		case R.id.rl_function:
			intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class",
					OfferFunctionFragment.class.getName());
			intent.putExtra("flag", 1);
			intent.putExtra("selected", (Serializable) functionList);
			startActivityForResult(intent, SEARCH_FUNCTION);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain);
			break;

		case R.id.tv_edit:
			Intent editIntent = new Intent(getActivity(),
					SHContainerActivity.class);
			editIntent.putExtra("class",
					SelfInfoFragment.class.getName());
			// isFirst false opens the personal-info editor in edit mode rather than first-time
			// setup.
			editIntent.putExtra("isFirst", false);
			startActivity(editIntent);
			break;

		// The report page opens only when VideoCheckStatusCode equals the fixed code compared
		// here. onTaskFinished uses the same code to turn this view's background green, so the
		// color matches whether a tap opens the report.
		case R.id.tv_motto:
			try {
				if (mJsonResult
						.getString("VideoCheckStatusCode")
						.equalsIgnoreCase("FB7A67B8-2C1C-46E8-A001-8143FDA92F66")) {
					Intent intenttest = new Intent(getActivity(),
							SHContainerActivity.class);
					intenttest.putExtra("class",
							SHWebViewFragment.class.getName());
					intenttest.putExtra("title", "个人视频性格报告");
					intenttest.putExtra("url",
							mJsonResult.getString("VideoCharacter"));
					startActivity(intenttest);

				} else {
					SHToast.showToast(getActivity(), "请在视频审核通过后再来查看。",
							1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// The checks run in order: no result, then an empty RVUrl, then status "0" (still
		// processing). Otherwise a player is created only if none exists; usually onTaskFinished
		// has already added one, so the tap changes nothing.
		case R.id.btn_start:
			try {

				if (mJsonResult == null) {
					SHToast.showToast(getActivity(), "您还未录制视频简历，请录制后查看。",
							1000);
				} else if (mJsonResult.getString("RVUrl").equalsIgnoreCase("")) {
					SHToast.showToast(getActivity(), "您还未录制视频简历，请录制后查看。",
							1000);
				} else if (mJsonResult.getString("VideoCheckStatusCode")
						.equalsIgnoreCase("0")) {
					SHToast.showToast(getActivity(), "抱歉，您的视频还在处理中，请稍后再来查看。",
							1000);
				} else {
					if (videoFragment == null) {
						videoFragment = new OfferVideoShowFragment();
						Bundle args = new Bundle();
						args.putString("url", mJsonResult.getString("RVUrl"));
						videoFragment.setArguments(args);
						FragmentTransaction transaction = getChildFragmentManager()
								.beginTransaction();
						transaction.add(R.id.frame, videoFragment);
						transaction.commit();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			break;
		case R.id.btn_record:
			// Needs both the detail and the video URL responses; a tap before both have arrived
			// does nothing.
			if (mJsonResult != null && mResultVcr != null) {
				showRecordVideoPopupWindow(v);
			}
			break;
		case R.id.btn_add_exp:
			// Opens the same experience editor as a row tap, but without the "detail" extra, so it
			// adds a new entry.
			intent = new Intent(this.getActivity(), SHContainerActivity.class);
			intent.putExtra("class",
					OfferExperienceFragment.class.getName());
			intent.putExtra("ResumeID", getActivity().getIntent()
					.getIntExtra("ResumeID", -1));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks and results without data leave the current selection untouched.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case SEARCH_INDUSTRY:
			// An empty pick shows a "required" dialog and is not posted. The list field still
			// becomes the empty list, while the text view keeps its old text.
			industryList = (List<Category>) data
					.getSerializableExtra("data");
			if (industryList.size() == 0) {
				new SweetDialog(this.getActivity(), 3)
						.setTitleText("提示").setContentText("行业是必选项哦～")
						.show();
			} else {
				mTvIndustry.setText(CommonUtil.listGetValue(industryList));
				request(SEARCH_INDUSTRY);
			}

			break;
		case SEARCH_FUNCTION:
			functionList = (List<Category>) data
					.getSerializableExtra("data");

			if (functionList.size() == 0) {
				new SweetDialog(this.getActivity(), 3)
						.setTitleText("提示").setContentText("职能是必选项哦～")
						.show();
			} else {
				mTvFunction.setText(CommonUtil.listGetValue(functionList));
				request(SEARCH_FUNCTION);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts only one side of the job target and sends the other side's code and name as empty
	 * strings. For SEARCH_INDUSTRY, it sends the industry codes from listGetCode and the displayed
	 * industry text, with both post fields empty. This task goes into no field, so onTaskFinished
	 * only dismisses progress for it.
	 */
	private void request(int flag) {
		SHDialog.ShowProgressDiaolg(getActivity(), null);
		SHPostTaskM task = new SHPostTaskM();
		task.setListener(this);
		task.setUrl("https://api.resumeservice.example/updateresumejobtarget");
		task.getTaskArgs().put("resumeid",
				getActivity().getIntent().getIntExtra("ResumeID", -1));
		if (flag == SEARCH_INDUSTRY) {
			task.getTaskArgs().put("jobindustrycode",
					CommonUtil.listGetCode(industryList));
			task.getTaskArgs().put("jobindustry", mTvIndustry.getText().toString());
			task.getTaskArgs().put("jobpostcode", "");
			task.getTaskArgs().put("jobpost",  "");
		} else {
			task.getTaskArgs().put("jobindustrycode", "");
			task.getTaskArgs().put("jobindustry", "");
			task.getTaskArgs().put("jobpostcode",
					CommonUtil.listGetCode(functionList));
			task.getTaskArgs().put("jobpost", mTvFunction.getText().toString());
		}
		task.start();
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {

		// Progress is dismissed for every task before dispatching.
		SHDialog.dismissProgressDiaolg();
		if (task == taskResumeDetail) {
			// A missing WorkList or QuestionnaireList makes getJSONArray throw, and the exception
			// leaves this method through its throws clause before any view is filled.
			mJsonResult = (JSONObject) task.getResult();
			mArrayExperence = mJsonResult.getJSONArray("WorkList");
			mArrayQues = mJsonResult.getJSONArray("QuestionnaireList");
			ImageLoaderUtil.displayImage(mJsonResult.getString("UserPreview"),
					imgPhoto);
			ImageLoaderUtil.displayImage(mJsonResult.getString("VideoSnap"),
					imgVideoSnap);

			mtvName.setText(mJsonResult.getString("PersonName"));
			mtvSex.setText(mJsonResult.getString("Gender"));
			mtvBrith.setText(mJsonResult.getString("Birthday"));
			mtvEdu.setText(mJsonResult.getString("Education"));
			mtvWorKTime.setText(mJsonResult.getString("WorkYear"));
			mtvMoblie.setText(mJsonResult.getString("Mobile"));
			mtvSchool.setText(mJsonResult.getString("Graduated"));
			// The school row is hidden when Graduated is empty.
			llSchool.setVisibility(mJsonResult.getString("Graduated").isEmpty()
					? View.GONE : View.VISIBLE);
			mtvEmail.setText(mJsonResult.getString("EmailAddress"));
			mTvIndustry.setText(mJsonResult.getString("JobIndustry"));
			mTvFunction.setText(mJsonResult.getString("JobPost"));
			// The selections are rebuilt from the server's codes and names, so the pickers open
			// with the saved choice.
			industryList = CommonUtil.getSelectedCategory(
					mJsonResult.getString("JobIndustryCode"),
					mJsonResult.getString("JobIndustry"));
			functionList = CommonUtil.getSelectedCategory(
					mJsonResult.getString("JobPostCode"),
					mJsonResult.getString("JobPost"));

			mtvVideoState.setText(mJsonResult.getString("VideoCheckStatus"));
			mtvVideoReason.setText(mJsonResult
					.getString("VideoCheckNoPassReason"));
			if (mJsonResult.getString("VideoCheckStatusCode")
					.equalsIgnoreCase("FB7A67B8-2C1C-46E8-A001-8143FDA92F66")) {
				mtvMotto.setBackgroundResource(R.drawable.bg_green_round_corner);
			} else {
				mtvMotto.setBackgroundResource(R.drawable.bg_gray_round_corner);
			}

			// Fills the experience list before the video area is rebuilt.
			setAdapter();
			// no uploaded video yet or still processing: play locally cached clips
			if (mJsonResult.getString("RVUrl").isEmpty()
					|| mJsonResult.getString("VideoCheckStatusCode")
							.equalsIgnoreCase("0")) {
				// Counts consecutive cached clips 1.mp4, 2.mp4, 3.mp4 under the resume's cache
				// path and stops at the first missing one. If 1 and 2 exist but 3 does not, i is 2
				// and two URLs are built. If 1 is missing, i is 0 and the current player is left
				// as it is.
				int i = 0;
				for (i = 0; i < 3; i++) {
					File file = new File(FileUtil.getVideoCachePath(mJsonResult
							.getString("ResumeId")) + (i + 1) + ".mp4");
					if (!file.exists())
						break;
				}
				if (i > 0) {
					String[] urls = new String[i];
					for (int j = 0; j < i; j++) {
						urls[j] = FileUtil.getVideoCachePath(mJsonResult
								.getString("ResumeId")) + (j + 1) + ".mp4";
					}
					// The old player is removed before a new one is added, so at most one sits in
					// the frame. Local clips go in the "urls" array extra, not the single "url".
					if (videoFragment != null) {
						FragmentTransaction transaction = getChildFragmentManager()
								.beginTransaction();
						transaction.remove(videoFragment);
						transaction.commit();
					}
					videoFragment = new OfferVideoShowFragment();
					Bundle args = new Bundle();
					args.putStringArray("urls", urls);
					videoFragment.setArguments(args);
					FragmentTransaction transaction = getChildFragmentManager()
							.beginTransaction();
					transaction.add(R.id.frame, videoFragment);
					transaction.commit();
				}
			} else {
				// Server video: the player is replaced by one that plays RVUrl.
				if (videoFragment != null) {
					FragmentTransaction transaction = getChildFragmentManager()
							.beginTransaction();
					transaction.remove(videoFragment);
					transaction.commit();
				}
				videoFragment = new OfferVideoShowFragment();
				Bundle args = new Bundle();
				args.putString("url", mJsonResult.getString("RVUrl"));
				videoFragment.setArguments(args);
				FragmentTransaction transaction = getChildFragmentManager()
						.beginTransaction();
				transaction.add(R.id.frame, videoFragment);
				transaction.commit();
			}
		} else if (task == taskDelete) {
			// Copies every row except indexDelete, so later rows shift up by one: deleting index 1
			// of [A,B,C] leaves [A,C]. The adapter reads the new array on notify.
			JSONArray tempArray = new JSONArray();
			for (int i = 0; i < mArrayExperence.length(); i++) {
				if (i != indexDelete) {
					JSONObject obj = mArrayExperence.getJSONObject(i);
					tempArray.put(obj);
				}
			}
			mArrayExperence = tempArray;
			adapterExperience.notifyDataSetChanged();
			ViewUtil.setListViewHeight(listView);
			Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
		} else if (task == taskVcrUrls) {
			// Stored for the record action sheet, which needs both this and mJsonResult.
			mResultVcr = (JSONObject) task.getResult();
		}
	}

	/**
	 * Rows are looked up by position in mArrayExperence on each call. getItem returns null and
	 * getItemId returns 0 for every row.
	 */
	private class ExperienceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mArrayExperence == null ? 0 : mArrayExperence.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// Inflates only when there is no recycled view. The holder is rebuilt on every call
			// and not stored on the view.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_experience, null);
			}
			ChildViewHolder holder = new ChildViewHolder();
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_content_time);
			holder.tvComName = (TextView) convertView
					.findViewById(R.id.tv_content_company_name);
			holder.tvProperty = (TextView) convertView
					.findViewById(R.id.tv_content_property);
			holder.tvDesTitle = (TextView) convertView
					.findViewById(R.id.tv_title_des);
			holder.tvDesContent = (TextView) convertView
					.findViewById(R.id.tv_content_des);
			holder.btnDelete = (Button) convertView
					.findViewById(R.id.btn_delete);
			holder.imgLine = convertView.findViewById(R.id.img_line);

			try {
				holder.tvComName.setText(mArrayExperence.getJSONObject(
						position).getString("CompanyName"));

				String fromY = mArrayExperence.getJSONObject(position)
						.getString("FromYear");
				String fromM = mArrayExperence.getJSONObject(position)
						.getString("FromMonth");
				String toY = mArrayExperence.getJSONObject(position)
						.getString("ToYear");
				String toM = mArrayExperence.getJSONObject(position)
						.getString("ToMonth");

				// A ToYear of "9999" marks a job still held, shown as fromY-fromM followed by "至今"
				// (until now). Otherwise both ends are shown.
				if ("9999".equals(toY)) {
					holder.tvTime.setText(fromY + "-" + fromM + "至今");
				} else {
					holder.tvTime.setText(fromY + "-" + fromM + "至" + toY + "-"
							+ toM);
				}

				// Labels sit at even indices and values at odd ones. The parts are joined, then
				// the values are colored black. For example, a Department of "Sales" follows the
				// three-character label "部门：", so its span is [3, 8). Empty values are skipped but
				// still advance the offset.
				String propretrys[] = new String[] {
						"部门：",
						mArrayExperence.getJSONObject(position)
								.getString("Department"),
						" | 行业：",
						mArrayExperence.getJSONObject(position)
								.getString("Industry"),
						" | 在职（实习）岗位：",
						mArrayExperence.getJSONObject(position)
								.getString("PostName") };
				StringBuffer content = new StringBuffer();
				for (int i = 0; i < propretrys.length; i++)
					content.append(propretrys[i]);
				SpannableStringBuilder spanable = new SpannableStringBuilder(
						content);
				int textlength = 0;
				int begin = 0;
				// values sit at odd indices and are drawn in black
				for (int i = 0; i < propretrys.length; i++) {
					textlength = propretrys[i].length();
					if (i % 2 != 0 && textlength > 0)
						spanable.setSpan(new ForegroundColorSpan(getActivity()
								.getResources().getColor(R.color.color_black)),
								begin, begin + textlength,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					begin += textlength;
				}
				holder.tvProperty.setText(spanable);

				holder.tvDesContent.setText(mArrayExperence.getJSONObject(
						position).getString("WorkDescription"));

				// A readOnly extra on the host intent hides the delete button on every row.
				if (getActivity().getIntent().getBooleanExtra("readOnly",
						false)) {
					holder.btnDelete.setVisibility(View.GONE);
				}

				// Nothing is removed until the server confirms. The confirm handler records the
				// row in indexDelete and posts that row's WorkID; onTaskFinished then drops the
				// row.
				holder.btnDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SweetDialog dia = new SweetDialog(getActivity(), 3);
						dia.setTitleText("提示");
						dia.setContentText("您确定要删除该条工作经验？");
						dia.showCancelButton(true);
						dia.setConfirmClickListener(new OnSweetClickListener() {
							@Override
							public void onClick(
									SweetDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								indexDelete = position;
								SHDialog.ShowProgressDiaolg(getActivity(), null);
								taskDelete = new SHPostTaskM();
								taskDelete
										.setUrl("https://api.resumeservice.example/deleteworkexperiencebyworkid");
								taskDelete.setListener(OfferResumeDetailFragment.this);
								try {
									taskDelete
											.getTaskArgs()
											.put("resumeid",
													getActivity()
															.getIntent()
															.getIntExtra(
																	"ResumeID",
																	-1));
									taskDelete.getTaskArgs().put(
											"workid",
											mArrayExperence.getJSONObject(
													position).getInt("WorkID"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								taskDelete.start();
							}
						});
						dia.show();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ChildViewHolder {
			View imgLine;
			TextView tvTime;
			TextView tvDesTitle;
			TextView tvComName;
			TextView tvProperty;
			TextView tvDesContent;
			Button btnDelete;
		}
	}

	/**
	 * Shared by every task: dismisses progress and shows the server message. Nothing is retried.
	 */
	@Override
	public void onTaskFailed(SHTask task) {

		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1).setTitleText(
				"提示").setContentText(task.getRespInfo().getMessage()).show();
	}

	/**
	 * Progress and retry callbacks are not used by this screen.
	 */
	@Override
	public void onTaskUpdateProgress(SHTask task, int bytesTransfered,
			int totalBytes) {
	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onViewCreated.
		super.onDestroy();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Either refresh action reruns requestResumeDetail, which refetches both the detail and the
	 * video URLs, replacing the adapter and the player.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestResumeDetail();
		}
	};
}
