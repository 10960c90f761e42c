/*
 * Covers the work-experience editor and the job-target screen for seeded resume 2001, each opened
 * straight in the container through the inherited open helper. Date buttons are driven through the
 * app's calendar. pickDay taps a button, steps months with the previous and next buttons, and taps
 * a day found by its text. Saved values are read back from the first resume in server.data, which
 * the screens update through the test server.
 */
package com.quavalor.offer.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavalor.base.util.CommonUtil;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.function.OfferFunctionFragment;
import com.quavalor.offer.industry.OfferIndustryFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** Work experience and job target on the seeded resume, and the date checks. */
public class ResumeJobsTest extends AppTestCase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a date button, lets the calendar fade in, moves by months and taps the day. */
	private static void pickDay(Activity activity, int button, int months, String day) {
		activity.findViewById(button).performClick();
		// Idling one second lets the calendar fade in before its month buttons and day cells are
		// used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The sign of months picks the direction and its absolute value the number of taps. For
		// example, -6 taps the previous-month button six times.
		for (int i = 0; i < Math.abs(months); i++) {
			activity.findViewById(months < 0 ? R.id.btn_pre_month : R.id.btn_next_month).performClick();
		}
		find((ViewGroup) activity.findViewById(R.id.LinearLayout_second), day).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Depth-first search for the first leaf TextView whose text matches. A leaf that is not a
	 * TextView makes the cast fail.
	 */
	private static View find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			View found = v instanceof ViewGroup ? find((ViewGroup) v, text)
					: text.equals(((TextView) v).getText().toString()) ? v : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Casts the selection CommonUtil builds so it can travel as a Serializable "data" extra.
	 * Comma-separated codes and values give a multi-pick.
	 */
	private static Serializable picks(String codes, String values) {
		return (Serializable) CommonUtil.getSelectedCategory(codes, values);
	}

	@Test
	public void workExperienceIsAddedAndEdited() throws Exception {
		login();
		// Held live, so saves show up here. One entry is seeded, and the added one lands at index
		// 1.
		final JSONArray works = server.data.getJSONArray("resumes").getJSONObject(0).getJSONArray("WorkExperiences");
		final FragmentActivity add = open(OfferExperienceFragment.class, new Intent().putExtra("ResumeID", 2001));
		assertEquals("添加工作经验", text(add, android.R.id.title));
		// Save checks company, then industry, then description, giving one toast per press until
		// each is filled.
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("请填写公司名称!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_comp_name)).setText("海川 物流");
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("请填写行业!", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.rl_industry).performClick();
		Intent request = shadowOf(add).getNextStartedActivity();
		assertEquals(OfferIndustryFragment.class.getName(), request.getStringExtra("class"));
		// The industry picker is opened with flag 2 from this editor.
		assertEquals(2, request.getIntExtra("flag", -1));
		shadowOf(add).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picks("V22", "机械/设备")));
		assertEquals("机械/设备", text(add, R.id.tv_industry));
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("请填写工作（实习）描述!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_des_content)).setText("调度 & 仓储");

		// One month back, day 1. The expected text is computed the same way from Calendar, so a
		// day in April gives the first of March.
		pickDay(add, R.id.btn_date_start, -1, "1");
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MONTH, -1);
		start.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()), text(add, R.id.btn_date_start));
		add.findViewById(R.id.btn_save).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		JSONObject added = works.getJSONObject(1);
		assertEquals("海川 物流", added.getString("CompanyName"));
		assertEquals("调度 & 仓储", added.getString("WorkDescription"));
		assertEquals("机械/设备", added.getString("Industry"));
		assertEquals(String.valueOf(start.get(Calendar.YEAR)), added.getString("FromYear"));
		// No end date was picked, so the entry is saved with ToYear "9999" as its open end.
		assertEquals("9999", added.getString("ToYear"));

		// Passing an existing entry as "detail" switches the editor to edit mode, with its own
		// title and an end date shown as yyyy-MM.
		final FragmentActivity edit = open(OfferExperienceFragment.class,
				new Intent().putExtra("ResumeID", 2001).putExtra("detail", works.getJSONObject(0).toString()));
		assertEquals("工作经验", text(edit, android.R.id.title));
		assertEquals("2014-06", text(edit, R.id.btn_date_end));
		// Six steps back from the month of the seeded end date, then day 1, gives the date
		// asserted next. It is saved as ToYear and ToMonth.
		pickDay(edit, R.id.btn_date_end, -6, "1");
		assertEquals("2013-12-01", text(edit, R.id.btn_date_end));
		((EditText) edit.findViewById(R.id.et_comp_name)).setText("星辰软件有限公司");
		edit.findViewById(R.id.btn_save).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject edited = works.getJSONObject(0);
		assertEquals("星辰软件有限公司", edited.getString("CompanyName"));
		assertEquals("2012-07 2013-12", edited.getString("FromYear") + "-" + edited.getString("FromMonth") + " "
				+ edited.getString("ToYear") + "-" + edited.getString("ToMonth"));
		// The industry was not re-picked, so the seeded code stays.
		assertEquals("V01", edited.getString("IndustryCode"));
	}

	@Test
	public void startAfterTodayAndEndBeforeStartAreRefused() {
		FragmentActivity activity = open(OfferExperienceFragment.class, new Intent().putExtra("ResumeID", 2001));
		// The start button shows today by default.
		String today = text(activity, R.id.btn_date_start);
		// Day 1 of next month always lies after today, so the start is refused and keeps its text.
		pickDay(activity, R.id.btn_date_start, 1, "1");
		assertEquals("开始时间不能超过今天", ShadowToast.getTextOfLatestToast());
		assertEquals(today, text(activity, R.id.btn_date_start));
		// Day 1 of last month always lies before a start of today, so the end is refused and keeps
		// its default text.
		pickDay(activity, R.id.btn_date_end, -1, "1");
		assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("至今", text(activity, R.id.btn_date_end));
	}

	@Test
	public void jobTargetIsSavedOnEachPickThenGoesOnToWorkExperience() throws Exception {
		login();
		final JSONObject resume = server.data.getJSONArray("resumes").getJSONObject(0);
		// The resume is passed as a JSON string for display. The saves go to the server, whose
		// live object the waits read.
		FragmentActivity activity = open(SelfInfoFragment2.class,
				new Intent().putExtra("ResumeID", 2001).putExtra("ResumeDetail", resume.toString()));
		// Confirm checks industry first, then function.
		activity.findViewById(R.id.btn_confirm).performClick();
		assertEquals("行业必须要选哦～", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.rl_industry).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(OfferIndustryFragment.class.getName(), request.getStringExtra("class"));
		// Each pick is saved as soon as it returns, with codes and names stored comma-joined.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picks("V11,V12", "银行,保险")));
		waitFor(() -> "V11,V12".equals(resume.getString("JobIndustryCode")));
		assertEquals("银行,保险", resume.getString("JobIndustry"));
		activity.findViewById(R.id.btn_confirm).performClick();
		assertEquals("职能必须要选哦～", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.rl_function).performClick();
		request = shadowOf(activity).getNextStartedActivity();
		assertEquals(OfferFunctionFragment.class.getName(), request.getStringExtra("class"));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picks("P101", "Java工程师")));
		waitFor(() -> "P101".equals(resume.getString("JobPostCode")));
		// Saving the function leaves the stored industry codes unchanged.
		assertEquals("V11,V12", resume.getString("JobIndustryCode"));

		activity.findViewById(R.id.btn_confirm).performClick();
		// With both set, confirm opens the experience editor for the same resume and finishes this
		// screen.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OfferExperienceFragment.class.getName(), next.getStringExtra("class"));
		assertEquals(2001, next.getIntExtra("ResumeID", 0));
		assertTrue(activity.isFinishing());
	}
}
