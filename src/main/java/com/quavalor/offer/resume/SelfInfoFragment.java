/*
 * Edits the signed-in user's profile: name, avatar, gender, birth date, education, work years,
 * school, mobile and email. On view creation it loads the gender code list; when that task
 * finishes, onTaskFinished starts a second task that fetches the current profile and setData fills
 * the form, so the gender list is always present before the radio buttons are matched. Avatar
 * images come from the camera or the gallery, are decoded at reduced size, shown in rivHead and
 * uploaded as Base64. Birth dates are picked on a CDate overlay whose show and hide animations are
 * serialized by mIsAnimating. Saving validates the form, posts a JSON entity, updates
 * UserInfoManager, broadcasts a refresh and finishes the activity.
 */
package com.quavalor.offer.resume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.base.util.ImageTools;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.base.util.Utils;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.job.date.OfferDateFragment;
import com.quavalor.offer.more.account.OfferUpdateMail;
import com.quavalor.offer.more.account.OfferUpdatePhone;
import com.quavalor.offer.widget.RoundImageView;
import com.quavalor.offer.widget.calendar.CDate;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;
import com.sky.widget.sweetdialog.SweetDialog;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息Fragment
 */

public class SelfInfoFragment extends BaseFragment implements ITaskListener{

	@ViewInit(id = R.id.riv_head)
	private RoundImageView rivHead;
	@ViewInit(id = R.id.et_name)
	private EditText setName;
	@ViewInit(id = R.id.rg)
	private RadioGroup rg;
	/**
	 * Gender code sent on save; replaced by a CodeID from sexjsonArray when a radio button is
	 * checked, either by the user or by setData.
	 */
	private String sexcode = "29d1d6b0-9889-481e-8c3b-4bcddbfbd77e";
	@ViewInit(id = R.id.tv_birth, onClick = "onClick")
	private TextView setBirth;
	private String birth;
	@ViewInit(id = R.id.ll_edu, onClick = "onClick")
	private LinearLayout mLlEdu;
	@ViewInit(id = R.id.tv_edu)
	private TextView setEdu;
	private String degreeCode;
	@ViewInit(id = R.id.ll_years, onClick = "onClick")
	private LinearLayout mLlYears;
	@ViewInit(id = R.id.tv_work_years)
	private TextView setWorkYear;
	private String workYearCode;
	@ViewInit(id = R.id.tv_job, onClick = "onClick")
	private TextView setJob;
	@ViewInit(id = R.id.tv_school)
	private EditText setSchool;
	@ViewInit(id = R.id.ll_mobile, onClick = "onClick")
	private LinearLayout mLlMobile;
	@ViewInit(id = R.id.et_mobile)
	private EditText setMobile;
	/**
	 * When true, the mobile field is locked and a tap opens the phone update screen instead of
	 * inline editing.
	 */
	private boolean isMobileClick;
	@ViewInit(id = R.id.ll_mail, onClick = "onClick")
	private LinearLayout mLlMail;
	@ViewInit(id = R.id.et_mail)
	private EditText setMail;
	/**
	 * Set in setData from the loaded email; when true the field is locked, a tap opens the mail
	 * update screen, and requestSave sends an empty EmailAddress.
	 */
	private boolean isEmailClick;
	@ViewInit(id = R.id.btn_next, onClick = "onClick")
	private Button btnNext;
	private int resumeID;
	@ViewInit(id = R.id.ll_calendar,onClick = "onClick")
	private LinearLayout mLLayout_CalendarContent;
	/**
	 * Captured once in onActivityCreated and used as the upper bound for a selectable birth date.
	 */
	private Calendar mCurrentDate;

	private CDate mCDate;
	private View mCalendarView;
	/**
	 * Currently selected birth date; starts as now, then is overwritten by the parsed DOB in
	 * setData or by a calendar pick.
	 */
	private Calendar mStartDate;
	/**
	 * Blocks a new show or hide while an animation runs; only the animation-end callbacks clear
	 * it.
	 */
	private boolean mIsAnimating;

	/**
	 * Selected-day background and the two birth-text colours, all loaded in onActivityCreated
	 * before the calendar can be shown.
	 */
	private static Bitmap Checkin_Cell_Bkg = null;
	private static int mMonthDayStartTextColor = 0;
	private static int mMonthDayDefaultTextColor = 0;

	private Bitmap bitmap;
	/**
	 * Request codes that onActivityResult switches on; the three picture codes lead to an upload,
	 * the degree and years codes carry CodeValue and CodeID back.
	 */
	private final int TAKE_PICTURE = 0;
	private final int CHOOSE_PICTURE_LESS = 1;
	private final int CHOOSE_PICTURE_ABOVE = 5;
	private final int REQUEST_DEGREE = 2;
	private final int REQUEST_YEARS = 3;
	private SHPostTaskM getInfoTask;
	private SHPostTaskM saveTask;
	private SHPostTaskM sexTask;
	private SHPostTaskM uploadTask;
	/**
	 * Empty until sexTask completes; index 0 pairs with rb_0 and index 1 with rb_1. Checking a
	 * button earlier throws a JSONException that is caught, leaving sexcode unchanged.
	 */
	private JSONArray sexjsonArray = new JSONArray();
	private String mail;
	private String name;
	/**
	 * When true, a successful save broadcasts the resume-center tab action instead of the refresh
	 * action.
	 */
	private boolean isFirst;
	/**
	 * Reloads mobile and email from UserInfoManager on the refresh action, including the refresh
	 * this fragment broadcasts after an avatar upload.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase("intent_action_refresh_selfinfo")){
				setMobile.setText(UserInfoManager.getInstance().getMoblie());
				setMail.setText(UserInfoManager.getInstance().getEmail());
			}
		}
	};




	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent_action_refresh_selfinfo");
		// Paired with unregisterReceiver in onDestroy.
		getActivity().registerReceiver(receiver, intentFilter);
		resumeID = getActivity().getIntent().getIntExtra("ResumeID", 0);
		isFirst = getActivity().getIntent().getBooleanExtra("isFirst", false);
		setMobile.setText(UserInfoManager.getInstance().getMoblie());
		setMail.setText(UserInfoManager.getInstance().getEmail());

		// An empty mobile stays editable; a filled one is made non-focusable so the tap reaches
		// the click listener that opens the update screen.
		if (setMobile.getText().toString().isEmpty()) {
			isMobileClick = false;
			setMobile.setFocusable(true);
		} else {
			isMobileClick = true;
			setMobile.setFocusable(false);
		}

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSave();
			}
		});
		// 性别选择
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int checkId) {
				switch (checkId) {
					case R.id.rb_0:
						try {
							sexcode = sexjsonArray.getJSONObject(0).getString("CodeID");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case R.id.rb_1:
						try {
							sexcode = sexjsonArray.getJSONObject(1)
									.getString("CodeID");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}

			}
		});
		// 生年月日选择
		setBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard first so it does not cover the calendar overlay.
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.hideSoftInputFromWindow(setBirth.getWindowToken(),0);
				}
				showCalendar();
			}
		});
		// 生年月日選択内
		mLLayout_CalendarContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideCalendar();
			}
		});

		// 头像选择
		rivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPhoto();
			}
		});

		setMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isMobileClick){
					Intent intent = new Intent(getActivity(), SHContainerActivity.class);
					intent.putExtra("class", OfferUpdatePhone.class.getName());
					intent.putExtra("flag", 2);
					startActivityForResult(intent, 2);
				}
			}
		});

		setMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEmailClick){
					Intent intent = new Intent(getActivity(), SHContainerActivity.class);
					intent.putExtra("class", OfferUpdateMail.class.getName());
					intent.putExtra("flag", 2);
					startActivityForResult(intent, 2);
				}
			}
		});
		// Starts the load chain: sexTask, then getInfoTask from onTaskFinished; this dialog is
		// dismissed when sexTask finishes or fails.
		SHDialog.ShowProgressDiaolg(getActivity(),"");
		sexTask = new SHPostTaskM();
		sexTask.setUrl("https://api.careers-app.example/getcodeitembycate");
		sexTask.getTaskArgs().put("cate", "GenderCategory");
		sexTask.setListener(this);
		sexTask.start();
	}

	/**
	 * Handles the education and work-years rows by opening OfferDateFragment with the matching
	 * flag. The mobile and mail rows forward to their field's listener so the same lock flags
	 * decide whether anything opens.
	 */
	private void onClick(View v) {
		Intent intent = new Intent(getActivity(), SHContainerActivity.class);
		switch (v.getId()) {
			case R.id.ll_edu:
				intent.putExtra("class", OfferDateFragment.class.getName());
				intent.putExtra("flag", OfferDateFragment.FLAG_DEGREE);
				startActivityForResult(intent, REQUEST_DEGREE);
				break;
			case R.id.ll_years:
				intent.putExtra("class", OfferDateFragment.class.getName());
				intent.putExtra("flag", OfferDateFragment.FLAG_YEARS);
				startActivityForResult(intent, REQUEST_YEARS);
				break;
			case R.id.ll_mobile:
				setMobile.performClick();
				break;
			case R.id.ll_mail:
				setMail.performClick();
				break;
		}

	}

	@SuppressLint("InlinedApi")
	private void modifyPhoto() {
		final String[] items = new String[2];
		items[0] = "拍照";
		items[1] = "相册";
		SHDialog.showActionSheet(getActivity(), "上传头像", items, new SHDialog.DialogItemClickListener() {
			@Override
			public void onSelected(String item) {
				if (item.equals(items[0])){
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "quavalor_temp.png"));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
				}
				else {
					if (Build.VERSION.SDK_INT < 19) {
						Intent intent = new Intent();
						intent.setType("image/*");//选择图片
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, CHOOSE_PICTURE_LESS);
					}
					else {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
						startActivityForResult(intent, CHOOSE_PICTURE_ABOVE);
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap newBitmap = null;
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
//			采样率
			int inSampleSize = 4;
			bitmapOptions.inSampleSize = inSampleSize;

			Uri originalUri;
			switch (requestCode) {
				// 拍照
				case TAKE_PICTURE:
					Bitmap bitmap_tack = BitmapFactory.decodeFile(
							Environment.getExternalStorageDirectory() + "/quavalor_temp.png", bitmapOptions);
					// decodeFile returns null when the file is missing or unreadable; breaking
					// here skips both preview and upload.
					if (bitmap_tack == null) {
						break;
					}
					bitmap = bitmap_tack;
					newBitmap = ImageTools.zoomBitmap(bitmap_tack,
							bitmap_tack.getWidth() / 6, bitmap_tack.getHeight() / 6);
					rivHead.setImageBitmap(newBitmap);
					uploadPhoto();
					break;
				// 4.4以下选择照片
				case CHOOSE_PICTURE_LESS:
//					读取照片路径
					originalUri = data.getData();
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getActivity().getContentResolver()
							.query(originalUri, filePathColumns, null, null, null);
					// picturePath is null when the cursor is empty or lacks the DATA column; a
					// failed decode then fails at getWidth and ends in the catch block without
					// uploading.
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String picturePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
					c.close();
					Bitmap bitmap_choose;
					try {
						bitmap_choose = BitmapFactory.decodeFile(picturePath, bitmapOptions);
						bitmap = bitmap_choose;
						Bitmap smallBitmap = ImageTools.zoomBitmap(bitmap_choose,
								bitmap_choose.getWidth() / 6, bitmap_choose.getHeight() / 6);
						rivHead.setImageBitmap(smallBitmap);
						uploadPhoto();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// 学历
				case REQUEST_DEGREE:
					// The picker returns the display text and the code that requestSave sends.
					setEdu.setText(data.getStringExtra("CodeValue"));
					degreeCode = data.getStringExtra("CodeID");
					break;
				// 工作年限
				case REQUEST_YEARS:
					 setWorkYear.setText(data.getStringExtra("CodeValue"));
					 workYearCode = data.getStringExtra("CodeID");
					break;
				case CHOOSE_PICTURE_ABOVE:
					originalUri = data.getData();
					ContentResolver resolver = getActivity().getContentResolver();
					// The document URI is turned into a file path by Utils before decoding; any
					// decode failure again ends in the catch without uploading.
					String thePath = Utils.getInstance().getPath(getActivity(), originalUri);

					try {
						bitmap_choose = BitmapFactory.decodeFile(thePath, bitmapOptions);
						bitmap = bitmap_choose;
						Bitmap smallBitmap = ImageTools.zoomBitmap(bitmap_choose,
								bitmap_choose.getWidth() / 6, bitmap_choose.getHeight() / 6);
						rivHead.setImageBitmap(smallBitmap);
						uploadPhoto();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	/**
	 * Sends the bitmap field, the sampled decode rather than the scaled preview, as Base64;
	 * success broadcasts the refresh action in onTaskFinished.
	 */
	private void uploadPhoto() {
		SHDialog.ShowProgressDiaolg(getActivity(),"正在上传...");
		uploadTask = new SHPostTaskM();
		uploadTask.setUrl("https://api.careers-app.example/uploaddata");
		uploadTask.getTaskArgs().put("type", "image");
		uploadTask.getTaskArgs().put("data", CommonUtil.bitmap2Base64(bitmap));
		uploadTask.setListener(this);
		uploadTask.start();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDetailTitlebar.setTitle("信息完善");
		// Both start at now, so the calendar opens on the current month until setData parses a
		// stored DOB.
		mStartDate = Calendar.getInstance();
		mCurrentDate = Calendar.getInstance();
		mStartDate = Calendar.getInstance();
		Resources res = getActivity().getResources();
		mMonthDayStartTextColor = res.getColor(R.color.color_orange);
		mMonthDayDefaultTextColor = res.getColor(R.color.text_color_black);
		// The selected-day background used by showCalendar.
		Checkin_Cell_Bkg = BitmapFactory.decodeResource(res,R.drawable.bg_birth);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the calendar when it is showing, else finishes the activity; returning true
		// consumes every key, not only Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(FLAG_IS_CALENDAR_SHOWING){
				hideCalendar();
			}else{
				getActivity().finish();
			}
		}
		return true;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_self, container,
				false);
		return view;
	}

	/**
	 * Becomes true only when the show animation ends and false when the hide animation ends, so
	 * during an animation onKeyDown sees the previous state.
	 */
	private boolean FLAG_IS_CALENDAR_SHOWING = false;



	//显示日历
	private void showCalendar() {
		// Builds the calendar on first use, moves it to the month and year of mStartDate,
		// highlights that day and tints the birth text while open.
		if(!mIsAnimating){
			mIsAnimating = true;
			if(mCDate == null){
				initCDate();
			}
			mLLayout_CalendarContent.setVisibility(View.VISIBLE);
			int month = mStartDate.get(Calendar.MONTH);
			int year = mStartDate.get(Calendar.YEAR);
			if(mCDate.getCurrentMonth() != month || mCDate.getCurrentYear() != year){
				mCDate.setCurrentYear(year);
				mCDate.setCurrentMonth(month);
			}
			mCDate.setSelectedDayBkg(Checkin_Cell_Bkg);
			setBirth.setTextColor(mMonthDayStartTextColor);
			mCDate.setSelectedDay(mStartDate.getTimeInMillis());
			mCDate.showCalendar(true);
		}
	}

			//隱藏日曆
	private void hideCalendar(){
		if(!mIsAnimating){
			mIsAnimating = true;
			if(mCDate == null){
				initCDate();
			}
			// The container stays visible during the hide animation; hideAnimationEnd sets it to
			// GONE.
			mLLayout_CalendarContent.setVisibility(View.VISIBLE);
			mCDate.showCalendar(false);
		}
	}

			//初始化日曆
			private void initCDate(){
		mCDate = new CDate(getActivity());
		mCalendarView = mCDate.getCalendarView();
		Calendar c = Calendar.getInstance();
		String[] list = new String[49];
		for (int i = 0; i < 49; i++) {
			list[48 - i] = (c.get(Calendar.YEAR) - 14 - i)+"年";
		}
		mCDate.setYearContent(list);
		mCDate.setAnimationListener(new CDate.IAnimationListener() {

			@Override
			public void showAnimationStart() {}

			@Override
			public void showAnimationEnd() {
				mLLayout_CalendarContent.setVisibility(View.VISIBLE);
				mIsAnimating = false;
				FLAG_IS_CALENDAR_SHOWING = true;

			}

			@Override
			public void hideAnimationStart() {}

			@Override
			public void hideAnimationEnd() {
				mLLayout_CalendarContent.setVisibility(View.GONE);
				mIsAnimating = false;
				FLAG_IS_CALENDAR_SHOWING = false;
				setBirth.setTextColor(mMonthDayDefaultTextColor);
			}
		});

		mCDate.setDayCellClickListener(new CDate.IDayCellClickListener() {

			@Override
			public void onPreMonthClick(Calendar calendar,int preYear,int preMonth) {}

			@Override
			public void onNextMonthClick(Calendar calendar,int nextYear, int nextMonth) {}

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSelected(Calendar calendar) {
				Calendar c = Calendar.getInstance();
				// Copying mCurrentDate keeps its time of day, so picking today gives equal millis
				// and is accepted, while any later day is rejected.
				c.setTimeInMillis(mCurrentDate.getTimeInMillis());
				c.set(Calendar.MONTH,  calendar.get(Calendar.MONTH));
				c.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
				c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
				if(c.getTimeInMillis()>mCurrentDate.getTimeInMillis()){
					SHToast.showToast(getActivity(), "出生日期不能超过今天", 0);
				}else{
					mStartDate.setTimeInMillis(c.getTimeInMillis());
					// Same yyyy-MM-dd format that setData parses and requestSave compares.
					setBirth.setText(new SimpleDateFormat("yyyy-MM-dd").format(mStartDate.getTime()));
					hideCalendar();
				}
			}
		});
		// The calendar view is added once, since initCDate runs only while mCDate is null.
		mLLayout_CalendarContent.addView(mCalendarView);
	}
	/**
	 * Fills the form from the profile JSON. getString throws when a key is absent, and the single
	 * catch then leaves every later field unset. A matching gender at index 0 checks rb_0 and at
	 * any other index rb_1, which fires the listener that sets sexcode; no match keeps the
	 * default.
	 */
	private void setData(JSONObject json) {
		try {
			setName.setText(json.getString("DisplayName"));
			ImageLoaderUtil.displayImage(json.getString("UserPreview"), rivHead);
			degreeCode = json.getString("EducationCode");
			for (int i = 0; i < sexjsonArray.length(); i++) {
				if (json.getString("GenderCode").equals(sexjsonArray.getJSONObject(i).getString("CodeID"))) {
					if (i == 0) {
						rg.check(R.id.rb_0);
					}
					else {
						rg.check(R.id.rb_1);
					}
					break;
				}
			}
			birth = json.getString("DOB");
			workYearCode = json.getString("WorkYearCode");
			// An empty DOB shows the placeholder text, which requestSave treats as no birth date
			// chosen.
			if (json.getString("DOB").isEmpty()) {
				setBirth.setText("出生年月");
			}
			else {
				setBirth.setText(json.getString("DOB"));
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// Seeds the calendar with the stored date; a ParseException leaves mStartDate
					// at now.
					mStartDate.setTime(sdf.parse(setBirth.getText().toString().trim()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (json.getString("Education").isEmpty()) {
				setEdu.setHint("最高学历");
			}else {
				setEdu.setText(json.getString("Education"));
			}

			if (json.getString("WorkYear").isEmpty()) {
				setWorkYear.setHint("工作年限");
			}
			else {
				setWorkYear.setText(json.getString("WorkYear"));
			}
			if (!json.getString("Graduated").isEmpty()) {
				setSchool.setText(json.getString("Graduated"));
			}

			// An empty email stays editable; a stored one is locked and routed to the update
			// screen.
			if (json.getString("EmailAddress").isEmpty()) {
				setMail.setText("");
				isEmailClick = false;
				setMail.setFocusable(true);
			}else {
				setMail.setText(json.getString("EmailAddress"));
				isEmailClick = true;
				setMail.setFocusable(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks name, birth, education, work years and email in that order; the first failure shows a
	 * message and nothing is sent.
	 */
	private void requestSave() {
		name = setName.getText().toString().trim();
			try {
				if (name.equalsIgnoreCase("")) {
					new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText("请输入姓名").show();
				} else
				{
					birth = setBirth.getText().toString().trim();
					mail = setMail.getText().toString().trim();

					// Rejects the placeholder or a date that compares as -1 against 1900-01-01,
					// e.g. "1899-12-31" differs first at '8' versus '9', giving -1.
					if (birth.equalsIgnoreCase("出生年月") || birth.compareToIgnoreCase("1900-01-01") == -1) {
						new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText("请选择生日").show();
					} else if (CommonUtil.isEmpty(degreeCode)) {
						new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText("请选择您的学历").show();
					} else if (CommonUtil.isEmpty(workYearCode)) {
						new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText("请选择您的工作年限").show();
					} else if (mail.equalsIgnoreCase("")) {
						new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText("输入邮箱不能为空").show();
					} else if (!CommonUtil.isEmail(mail)) {
						SHToast.showToast(getActivity(), "您输入的是邮箱么？可别逗我", 0);
					} else {
						JSONObject json = new JSONObject();
						// Name, and the email when editable, are URL-encoded as UTF-8; the school
						// is sent as typed.
						json.put("DisplayName", URLEncoder.encode(name,"UTF-8"));

						if(!isEmailClick){
							json.put("EmailAddress", URLEncoder.encode(mail,"UTF-8"));
						}else{
							json.put("EmailAddress", "");
						}
						json.put("GenderCode", sexcode);
						json.put("DOB", birth);
						json.put("EducationCode", degreeCode);
						json.put("Graduated", setSchool.getText().toString().trim());
						json.put("WorkYearCode", workYearCode);
						SHDialog.ShowProgressDiaolg(getActivity(),"正在提交...");
						saveTask = new SHPostTaskM();
						saveTask.setUrl("https://api.careers-app.example/updateuserinformationbysession");
						saveTask.getTaskArgs().put("Entity", json);
						saveTask.setListener(this);
						saveTask.start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		if (task == getInfoTask) {
			setData((JSONObject) task.getResult());
		} else if (task == sexTask) {
			// The gender list must exist before setData matches GenderCode, which is why the
			// profile request starts only here.
			sexjsonArray = (JSONArray) task.getResult();
			getInfoTask = new SHPostTaskM();
			getInfoTask.setUrl("https://api.careers-app.example/getuserinformationbysession");
			getInfoTask.setListener(this);
			getInfoTask.start();
		} else if (task == saveTask) {
			// Mirrors the saved email and name into UserInfoManager and marks personal info as
			// complete before syncing.
			UserInfoManager.getInstance().setEmail(setMail.getText().toString());
			UserInfoManager.getInstance().setDisplayName(setName.getText().toString());
			UserInfoManager.getInstance().setPersonInfoState(true);
			UserInfoManager.getInstance().sync(getActivity(), true);
			Intent intent = new Intent();
			intent.setAction("intent_action_refresh_selfinfo");
			if(isFirst){
				// Replaces the refresh action, so a first-time flow sends only the tab action.
				intent.setAction("intent_tab_resume_center");
			}
			getActivity().sendBroadcast(intent);
			getActivity().finish();
		}else if(task == uploadTask){
			// Announces the new avatar; this fragment's own receiver also reacts by reloading
			// mobile and email.
			Intent intent = new Intent();
			intent.setAction("intent_action_refresh_selfinfo");
			getActivity().sendBroadcast(intent);
		}
	}

	@Override
	public void onTaskFailed(SHTask task) {
		SHDialog.dismissProgressDiaolg();
		// Shows the server's message for any failed task.
		new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText(task.getRespInfo().getMessage()).show();
	}

	@Override
	public void onTaskUpdateProgress(SHTask task, int subPos, int subLen) {
	}

	@Override
	public void onTaskTry(SHTask task) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Matches the registration made in onViewCreated.
			getActivity().unregisterReceiver(receiver);
		}
	}
}
