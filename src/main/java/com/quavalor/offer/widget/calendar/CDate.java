/*
 * Builds a month calendar view and redraws it from mMonth, a Calendar held at the first day of the
 * shown month, whenever the month, year, selected day or selection background changes. The
 * previous and next buttons move mMonth by one month, redraw, and then pass a copy to the click
 * listener. Tapping the year opens a PopHelper list of the strings given to setYearContent and
 * jumps to the year chosen. Each day cell hands a copy of its date to onSelected. The context
 * passed in must be an Activity.
 */
package com.quavalor.offer.widget.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.offer.R;

import java.util.Calendar;

/**
 * A month calendar: the month's days in week rows, buttons for the previous and next month and,
 * on the year, a drop-down list of years (PopHelper). It fades in and out; a tapped day is handed
 * to the IDayCellClickListener, which decides what to do with it.
 */
public class CDate {

	public interface IAnimationListener {
		void showAnimationStart();

		void showAnimationEnd();

		void hideAnimationStart();

		void hideAnimationEnd();
	}

	public interface IDayCellClickListener {
		void onPreMonthClick(Calendar month, int year, int monthIndex);

		void onNextMonthClick(Calendar month, int year, int monthIndex);

		void onSelected(Calendar day);
	}

	private final Activity mActivity;
	private final View mView;
	private final TextView mTvYear;
	private final TextView mTvMonth;
	private final LinearLayout mDays;
	/** First day of the month shown. */
	private final Calendar mMonth = Calendar.getInstance();
	private final Calendar mSelected = Calendar.getInstance();
	private Bitmap mSelectedBkg;
	private String[] mYears;
	private IAnimationListener mAnimationListener;
	private IDayCellClickListener mDayCellClickListener;

	public CDate(Context context) {
		// The cast throws ClassCastException for a context that is not an Activity; the Activity
		// is later passed to PopHelper.
		mActivity = (Activity) context;
		mView = LayoutInflater.from(context).inflate(R.layout.calendar_main, null);
		mTvYear = (TextView) mView.findViewById(R.id.tv_year);
		mTvMonth = (TextView) mView.findViewById(R.id.tv_month);
		mDays = (LinearLayout) mView.findViewById(R.id.LinearLayout_second);
		// Holding day 1 lets drawMonth read the month's first weekday from DAY_OF_WEEK, and month
		// steps never clamp, as they would from a day 31.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		// The selection starts at the epoch instant, so a day is highlighted before setSelectedDay
		// only if the shown month holds that date.
		mSelected.setTimeInMillis(0);
		mView.findViewById(R.id.btn_pre_month).setOnClickListener(v -> {
			mMonth.add(Calendar.MONTH, -1);
			drawMonth();
			if (mDayCellClickListener != null) {
				// The listener gets a clone, so changing it does not move the calendar; the month
				// index is 0-based.
				mDayCellClickListener.onPreMonthClick((Calendar) mMonth.clone(), getCurrentYear(), getCurrentMonth());
			}
		});
		mView.findViewById(R.id.btn_next_month).setOnClickListener(v -> {
			mMonth.add(Calendar.MONTH, 1);
			drawMonth();
			if (mDayCellClickListener != null) {
				mDayCellClickListener.onNextMonthClick((Calendar) mMonth.clone(), getCurrentYear(), getCurrentMonth());
			}
		});
		mTvYear.setOnClickListener(v -> showYears());
		drawMonth();
	}

	public View getCalendarView() {
		return mView;
	}

	public void setYearContent(String[] years) {
		mYears = years;
	}

	private void showYears() {
		if (mYears == null) {
			return;
		}
		PopHelper pop = new PopHelper(mActivity, mYears);
		// Items are parsed after removing 年 and surrounding spaces, so an item like "2016年" gives
		// 2016, and any other text makes parseInt throw NumberFormatException.
		pop.setItemClickListener(val -> setCurrentYear(Integer.parseInt(val.replace("年", "").trim())));
		int[] location = new int[2];
		mTvYear.getLocationOnScreen(location);
		// Places the list just below the year label.
		location[1] += mTvYear.getHeight();
		float density = mActivity.getResources().getDisplayMetrics().density;
		// The pop-up is 120 by 240 dp converted to pixels, which is 240 by 480 px at density 2.
		pop.showAt(location, (int) (120 * density), (int) (240 * density));
		pop.setListPosition();
	}

	public int getCurrentYear() {
		return mMonth.get(Calendar.YEAR);
	}

	/** The month shown, 0-based as Calendar.MONTH. */
	public int getCurrentMonth() {
		return mMonth.get(Calendar.MONTH);
	}

	public void setCurrentYear(int year) {
		// Keeps the shown month and day 1, which exists in every month, so no day is clamped.
		mMonth.set(Calendar.YEAR, year);
		drawMonth();
	}

	public void setCurrentMonth(int month) {
		// Takes a 0-based month as Calendar.MONTH; since Calendar is lenient by default, values
		// outside 0 to 11 roll into another year.
		mMonth.set(Calendar.MONTH, month);
		drawMonth();
	}

	public void setSelectedDayBkg(Bitmap bkg) {
		mSelectedBkg = bkg;
		drawMonth();
	}

	public void setSelectedDay(long millis) {
		mSelected.setTimeInMillis(millis);
		drawMonth();
	}

	public void setAnimationListener(IAnimationListener listener) {
		mAnimationListener = listener;
	}

	public void setDayCellClickListener(IDayCellClickListener listener) {
		mDayCellClickListener = listener;
	}

	/** Fades the calendar in (true) or out, telling the animation listener. */
	public void showCalendar(final boolean show) {
		// The start alpha is set first, so each fade runs fully from 0 to 1 or from 1 to 0
		// whatever the current alpha.
		mView.setAlpha(show ? 0f : 1f);
		// The view's animator keeps only the latest listener, so only the latest fade reports to
		// the animation listener.
		mView.animate().alpha(show ? 1f : 0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (mAnimationListener != null) {
					if (show) {
						mAnimationListener.showAnimationStart();
					} else {
						mAnimationListener.hideAnimationStart();
					}
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimationListener != null) {
					if (show) {
						mAnimationListener.showAnimationEnd();
					} else {
						mAnimationListener.hideAnimationEnd();
					}
				}
			}
		});
	}

	private void drawMonth() {
		mTvYear.setText(getCurrentYear() + "年");
		mTvMonth.setText((getCurrentMonth() + 1) + "月");
		mDays.removeAllViews();
		// Blank cells before day 1 in a week starting on Sunday: a month starting on a Wednesday
		// (value 4) gets 3.
		int lead = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		LinearLayout week = null;
		// Cells continue past the last day until the row is full: lead 3 and 31 days make 34
		// cells, padded to 35, which is five rows.
		for (int cell = 0; cell < lead + days || cell % 7 != 0; cell++) {
			// A new row, 40 dp high, starts every 7 cells; cell 0 starts one, so week is set
			// before it is first used.
			if (cell % 7 == 0) {
				week = new LinearLayout(mActivity);
				mDays.addView(week, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (40 * mActivity.getResources().getDisplayMetrics().density)));
			}
			TextView tv = new TextView(mActivity);
			tv.setGravity(Gravity.CENTER);
			// Cells before day 1 or after the last day stay as blank TextViews with no click
			// handler, which keeps the columns aligned.
			int day = cell - lead + 1;
			if (day >= 1 && day <= days) {
				// Each day cell captures its own Calendar in its click handler, so later changes
				// to mMonth leave it unchanged.
				final Calendar date = (Calendar) mMonth.clone();
				date.set(Calendar.DAY_OF_MONTH, day);
				tv.setText(String.valueOf(day));
				tv.setOnClickListener(v -> {
					if (mDayCellClickListener != null) {
						mDayCellClickListener.onSelected((Calendar) date.clone());
					}
				});
				// A highlight needs a background to be set and a matching year and day of year, so
				// mSelected's time of day does not matter.
				if (mSelectedBkg != null && date.get(Calendar.YEAR) == mSelected.get(Calendar.YEAR)
						&& date.get(Calendar.DAY_OF_YEAR) == mSelected.get(Calendar.DAY_OF_YEAR)) {
					tv.setBackground(new BitmapDrawable(mActivity.getResources(), mSelectedBkg));
				}
			}
			// Width 0 with weight 1 splits each row into seven equal columns.
			week.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}
}
