/*
 * Lets the user add or edit one work-experience entry of a resume and posts it to a remote
 * service. If the launching intent carries a "detail" JSON string, the form is prefilled from it
 * and saving sends an update keyed by its WorkID; otherwise saving creates a new entry. Dates come
 * from a lazily built CDate calendar that slides into a container layout, and mFlag_SelectDate
 * tells the shared selection callback which date to change. Industry choice is delegated to
 * OfferIndustryFragment and returned through onActivityResult. The task callbacks close the
 * progress dialog and either finish the activity with a refresh broadcast or show the server
 * message.
 */
package com.quavalor.offer.resume;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.industry.OfferIndustryFragment;
import com.quavalor.offer.industry.data.Category;
import com.quavalor.offer.widget.calendar.CDate;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHEditText;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferExperienceFragment extends BaseFragment implements ITaskListener, View.OnClickListener {

	@ViewInit(id = R.id.tv_industry)
	private TextView tvIndustry;

	@ViewInit(id = R.id.tv_postion)
	private SHEditText tvPostion;

	@ViewInit(id = R.id.et_department)
	private SHEditText etDepartment;

	@ViewInit(id = R.id.et_comp_name)
	private SHEditText etCompName;

	@ViewInit(id = R.id.et_des_content)
	private EditText etDesContent;

	@ViewInit(id = R.id.btn_save, onClick = "onClick")
	private Button btnSave;

	@ViewInit(id = R.id.btn_date_start, onClick = "onClick")
	private Button btnDateStart;

	@ViewInit(id = R.id.btn_date_end, onClick = "onClick")
	private Button btnDateEnd;

	@ViewInit(id = R.id.rl_industry, onClick = "onClick")
	private RelativeLayout rlIndustry;

	private static final int FLAG_START_DATE = 10;
	private static final int FLAG_END_DATE = 11;
	/**
	 * Holds FLAG_START_DATE or FLAG_END_DATE, set in onClick before showCalendar; 0 means no date
	 * button has been pressed yet, so showCalendar opens the calendar without preselecting a day.
	 */
	private int mFlag_SelectDate = 0;

	private LinearLayout mLLayout_CalendarContent;

	/**
	 * Captured once in onCreateView; start dates later than this instant are rejected in
	 * onSelected.
	 */
	private Calendar mCurrentDate;

	/**
	 * Static, so these colours and the two cell bitmaps below are shared by every instance and are
	 * overwritten on each onCreateView.
	 */
	private static int mMonthDayStartTextColor = 0;
	private static int mMonthDayEndTextColor = 0;
	private static int mMonthDayDefaultTextColor = 0;

	private static Bitmap Checkin_Cell_Bkg;
	private static Bitmap Checkout_Cell_Bkg;

	// 开始和结束的日期
	private Calendar mStartDate;
	private Calendar mEndDate;

	/**
	 * Set when a show or hide animation begins and cleared only in the CDate animation-end
	 * callbacks, so taps arriving mid-animation are ignored.
	 */
	private boolean mIsAnimating;
	/**
	 * Changed only when an animation finishes; onKeyDown uses it to decide whether Back closes the
	 * calendar or the screen.
	 */
	private boolean FLAG_IS_CALENDAR_SHOWING = false;

	private List<Category> industryList = new ArrayList<>();
	private CDate mCDate;

	private View mCalendarView;
	private int resumeId;

	private JSONObject mJsonDetail;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_experience_add, container, false);
		mLLayout_CalendarContent = (LinearLayout) view.findViewById(R.id.ll_calendar);
		
		mCurrentDate = Calendar.getInstance();
		mStartDate = Calendar.getInstance();
		mEndDate = Calendar.getInstance();

		Resources res = getActivity().getResources();
		mMonthDayStartTextColor = res.getColor(R.color.color_orange);
		mMonthDayEndTextColor = res.getColor(R.color.color_blue);
		mMonthDayDefaultTextColor = res.getColor(R.color.text_color_black);

		Checkin_Cell_Bkg = BitmapFactory.decodeResource(res, R.drawable.start_bg_in_calendar);
		Checkout_Cell_Bkg = BitmapFactory.decodeResource(res, R.drawable.end_bg_in_calendar);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * Prefills the form in edit mode: the date buttons show "year-month" from the detail JSON and
	 * the calendars are set to day 1 of those months. All fields sit in one try block, so a
	 * missing key stops filling every later field. In add mode the start button shows today as
	 * yyyy-MM-dd and the end date shows "至今".
	 */
	private void initData() {

		resumeId = getActivity().getIntent().getIntExtra("ResumeID", -1);
		if (getActivity().getIntent().getStringExtra("detail") != null) {
			try {
				mDetailTitlebar.setTitle("工作经验");
				
				mJsonDetail = new JSONObject(getActivity().getIntent().getStringExtra("detail")) ;
				
				btnDateStart.setText( new StringBuilder(String.valueOf(mJsonDetail.getString("FromYear"))).append("-").append(mJsonDetail.getString("FromMonth")).toString());
				mStartDate.set(mJsonDetail.getInt("FromYear"), mJsonDetail.getInt("FromMonth") - 1, 1);
				// ToYear "9999" marks an ongoing job; mEndDate then stays at today so the calendar
				// opens on the current month.
				if("9999".equals(mJsonDetail.getString("ToYear"))){
					btnDateEnd.setText( "至今");
				}else{
					btnDateEnd.setText( new StringBuilder(String.valueOf(mJsonDetail.getString("ToYear"))).append("-").append(mJsonDetail.getString("ToMonth")).toString());
					mEndDate.set(mJsonDetail.getInt("ToYear"), mJsonDetail.getInt("ToMonth") - 1, 1);
				}
			   
				industryList = CommonUtil.getSelectedCategory(mJsonDetail.getString("IndustryCode"), mJsonDetail.getString("Industry"));
				tvIndustry.setText(mJsonDetail.getString("Industry"));
				
				etCompName.setText(mJsonDetail.getString("CompanyName"));
				etDepartment.setText(mJsonDetail.getString("Department"));
				tvPostion.setText(mJsonDetail.getString("PostName"));
				etDesContent.setText(mJsonDetail.getString("WorkDescription"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mDetailTitlebar.setTitle("添加工作经验");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			btnDateStart.setText(sdf.format(mStartDate.getTime()));
			btnDateEnd.setText( "至今");
		}
	}

	/**
	 * Reads back the year and month by character position from the button texts, so they must
	 * start as yyyy-MM or yyyy-MM-dd: positions 0–3 are the year and 5–6 the month. Text shorter
	 * than seven characters leaves both fields empty. Only company name, industry and description
	 * are required; the first missing one is reported and nothing is sent.
	 */
	private void updateDetail() {
		String FromYear = "";
		String FromMonth = "";

		if (btnDateStart.getText().toString().trim().length() >= 7) {
			FromYear = btnDateStart.getText().toString().trim().substring(0, 4);// 开始时间的年份
			FromMonth = btnDateStart.getText().toString().trim().substring(5, 7);// 开始时间的月份
		}

		String ToMonth = "";
		String ToYear = "";
		
		// “至今”以 9999 年 13 月提交
		if ("至今".equals(btnDateEnd.getText().toString().trim())) {
			ToYear = "9999";
			ToMonth = "13";
		}else if (btnDateEnd.getText().toString().trim().length() >= 7) {
			ToYear = btnDateEnd.getText().toString().trim().substring(0, 4);// 结束时间的年份
			ToMonth = btnDateEnd.getText().toString().trim().substring(5, 7);// 结束时间的月份
		}

		String CompanyName = etCompName.getText().toString().trim();
		String Department = etDepartment.getText().toString().trim();
		String PostName = tvPostion.getText().toString().trim();
		String WorkDescription = etDesContent.getText().toString().trim();

		if (CompanyName.isEmpty()) {
			SHToast.showToast(getActivity(), "请填写公司名称!", Toast.LENGTH_SHORT);
		} else if (CommonUtil.listGetCode(industryList).isEmpty()) {
			SHToast.showToast(getActivity(), "请填写行业!", Toast.LENGTH_SHORT);
		} else if (WorkDescription.isEmpty()) {
			SHToast.showToast(getActivity(), "请填写工作（实习）描述!", Toast.LENGTH_SHORT);
		} else {
			SHDialog.ShowProgressDiaolg(getActivity(), null);

			SHPostTaskM experienceTask = new SHPostTaskM();

			JSONObject json = new JSONObject();
			try {
				
				// The same "detail" extra that switched initData into edit mode selects the update
				// endpoint and supplies the WorkId. Without it, a new entry is created.
				if((getActivity().getIntent().getStringExtra("detail") != null)){
					json.put("WorkId", new JSONObject(getActivity().getIntent().getStringExtra("detail")).getString("WorkID"));
					experienceTask.setUrl("https://mobile.jobsite.example/updateworkexperiencebyworkid");
				}else{
					experienceTask.setUrl("https://mobile.jobsite.example/createworkexperience");
				}
				
				json.put("ResumeId", resumeId);
				json.put("FromYear", FromYear);
				json.put("FromMonth", FromMonth);
				json.put("ToYear", ToYear);
				json.put("ToMonth", ToMonth);
				// Free-text fields are URL-encoded inside the JSON. The industry value is the code
				// string built from industryList and is sent unencoded.
				json.put("CompanyName", URLEncoder.encode(CompanyName));
				json.put("Department", URLEncoder.encode(Department));
				json.put("Industry", CommonUtil.listGetCode(industryList));
				json.put("PostName", URLEncoder.encode(PostName));
				json.put("WorkDescription", URLEncoder.encode(WorkDescription));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			experienceTask.getTaskArgs().put("Entity", json);
			experienceTask.setListener(this);
			experienceTask.start();
		}
	}

	@Override
	public void onClick(View v) {

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive(); // isOpen若返回true，则表示输入法打开

		switch (v.getId()) {

		case R.id.btn_date_start:
			if (isOpen) {
				// 输入法打开则隐藏
				imm.hideSoftInputFromWindow(btnDateStart.getWindowToken(), 0);
			}
			mFlag_SelectDate = FLAG_START_DATE;
			showCalendar();
			break;

		case R.id.btn_date_end:
			if (isOpen) {
				// 输入法打开则隐藏
				imm.hideSoftInputFromWindow(btnDateEnd.getWindowToken(), 0);
			}
			mFlag_SelectDate = FLAG_END_DATE;
			showCalendar();
			break;

		case R.id.rl_industry:

			Intent intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class", OfferIndustryFragment.class.getName());
			intent.putExtra("selected", (Serializable) industryList);
			intent.putExtra("flag", OfferIndustryFragment.FLAG_EXPERIENCE);
			startActivityForResult(intent, 0);
			break;

		case R.id.btn_save:

			updateDetail();

			break;

		// The calendar container also receives clicks, so tapping the area around the calendar
		// closes it.
		case R.id.ll_calendar:
			hideCalendar();
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				industryList = (List<Category>) data.getSerializableExtra("data");
				tvIndustry.setText(CommonUtil.listGetValue(industryList));
			}
		}
	}

	/**
	 * Points the calendar at the month of the date being edited, marks that day with the matching
	 * background bitmap and tints the edited button. The colour is reset in hideAnimationEnd.
	 * Ignored while an animation is running.
	 */
	private void showCalendar() {

		if (!mIsAnimating) {
			mIsAnimating = true;

			if (mCDate == null) {
				initCDate();
			}

			mLLayout_CalendarContent.setVisibility(View.VISIBLE);
			if (mFlag_SelectDate == FLAG_START_DATE) {

				int month = mStartDate.get(Calendar.MONTH);
				int year = mStartDate.get(Calendar.YEAR);
				if (mCDate.getCurrentMonth() != month || mCDate.getCurrentYear() != year) {
					mCDate.setCurrentYear(year);
					mCDate.setCurrentMonth(month);
				}
				mCDate.setSelectedDayBkg(Checkin_Cell_Bkg);
				btnDateStart.setTextColor(mMonthDayStartTextColor);
				mCDate.setSelectedDay(mStartDate.getTimeInMillis());

			} else if (mFlag_SelectDate == FLAG_END_DATE) {
				int month = mEndDate.get(Calendar.MONTH);
				int year = mEndDate.get(Calendar.YEAR);
				if (mCDate.getCurrentMonth() != month || mCDate.getCurrentYear() != year) {
					mCDate.setCurrentYear(year);
					mCDate.setCurrentMonth(month);
				}
				mCDate.setSelectedDayBkg(Checkout_Cell_Bkg);
				btnDateEnd.setTextColor(mMonthDayEndTextColor);
				mCDate.setSelectedDay(mEndDate.getTimeInMillis());
			}
			mCDate.showCalendar(true);
		}
	}

	/**
	 * The container is made visible before the hide animation so the slide-out can be seen;
	 * hideAnimationEnd then sets it to GONE.
	 */
	private void hideCalendar() {

		if (!mIsAnimating) {
			mIsAnimating = true;
			if (mCDate == null) {
				initCDate();
			}
			mLLayout_CalendarContent.setVisibility(View.VISIBLE);
			mCDate.showCalendar(false);
		}
	}

	/**
	 * Builds the calendar once, the first time it is shown or hidden. The year picker gets 30
	 * entries in ascending order: index 29 is the current year and index 0 is 29 years earlier.
	 */
	private void initCDate() {
		mCDate = new CDate(getActivity());
		mCalendarView = mCDate.getCalendarView();
		Calendar c = Calendar.getInstance();
		String list[] = new String[30];
		for (int i = 0; i < 30; i++) {
			list[29 - i] = (c.get(Calendar.YEAR) - i) + "年";
		}
		mCDate.setYearContent(list);
		mCDate.setAnimationListener(new CDate.IAnimationListener() {
			@Override
			public void showAnimationStart() {

			}

			@Override
			public void showAnimationEnd() {
				mLLayout_CalendarContent.setVisibility(View.VISIBLE);
				mIsAnimating = false;
				FLAG_IS_CALENDAR_SHOWING = true;
			}

			@Override
			public void hideAnimationStart() {

			}

			@Override
			public void hideAnimationEnd() {
				mLLayout_CalendarContent.setVisibility(View.GONE);
				mIsAnimating = false;
				FLAG_IS_CALENDAR_SHOWING = false;
				btnDateEnd.setTextColor(mMonthDayDefaultTextColor);
				btnDateStart.setTextColor(mMonthDayDefaultTextColor);
			}

		});
		mCDate.setDayCellClickListener(new CDate.IDayCellClickListener() {
			@Override
			public void onPreMonthClick(Calendar prev_month, int yeay, int month) {
				// No use for this page
			}

			@Override
			public void onNextMonthClick(Calendar next_month, int year, int month) {
				// No use for this page
			}

			@Override
			public void onSelected(Calendar selectDate) {
				// The chosen day is applied to a copy of mCurrentDate, so it keeps the time of day
				// at which the fragment was created. Choosing today compares equal and is
				// accepted, while any later day is rejected and the calendar stays open.
				if (mFlag_SelectDate == FLAG_START_DATE) {
					Calendar currentDay = Calendar.getInstance();
					currentDay.setTimeInMillis(mCurrentDate.getTimeInMillis());
					currentDay.set(Calendar.MONTH, selectDate.get(Calendar.MONTH));
					currentDay.set(Calendar.DAY_OF_MONTH, selectDate.get(Calendar.DAY_OF_MONTH));
					currentDay.set(Calendar.YEAR, selectDate.get(Calendar.YEAR));
					if (currentDay.getTimeInMillis() > mCurrentDate.getTimeInMillis()) {
						Toast.makeText(getActivity(), "开始时间不能超过今天", Toast.LENGTH_SHORT).show();
						return;
					}
					mStartDate.setTimeInMillis(currentDay.getTimeInMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					btnDateStart.setText(sdf.format(mStartDate.getTime()));

				} else if (mFlag_SelectDate == FLAG_END_DATE) {
					// The copy starts from mStartDate's time of day, so an end on the same day as
					// the start compares equal and passes. Only an earlier day is refused.
					Calendar currentDay = Calendar.getInstance();
					currentDay.setTimeInMillis(mStartDate.getTimeInMillis());
					currentDay.set(Calendar.YEAR, selectDate.get(Calendar.YEAR));
					currentDay.set(Calendar.MONTH, selectDate.get(Calendar.MONTH));
					currentDay.set(Calendar.DAY_OF_MONTH, selectDate.get(Calendar.DAY_OF_MONTH));
					if (mStartDate.getTimeInMillis() > currentDay.getTimeInMillis()) {
						Toast.makeText(getActivity(), "结束时间必须晚于开始时间", Toast.LENGTH_SHORT).show();
						return;
					}
					mEndDate.setTimeInMillis(currentDay.getTimeInMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					btnDateEnd.setText(sdf.format(mEndDate.getTime()));
				}
				// Reached only after a valid selection; the rejected cases return early and leave
				// the calendar open.
				hideCalendar();
			}
		});
		mLLayout_CalendarContent.addView(mCalendarView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (FLAG_IS_CALENDAR_SHOWING) {
				hideCalendar();
			} else {
				getActivity().finish();
				getActivity().overridePendingTransition(0, R.anim.base_slide_right_out);
			}
		}
		return true;
	}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		
		if (getActivity().getIntent().getStringExtra("detail") != null){
			Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
		}
		
		Intent refreshIntent = new Intent();
		refreshIntent.setAction("intent_action_refresh_selfinfo");
		getActivity().sendBroadcast(refreshIntent);

		getActivity().finish();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int completedCount, int totalCount) {
	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1).setTitleText("提示")
				.setContentText(task.getRespInfo().getMessage()).show();
	}
}
