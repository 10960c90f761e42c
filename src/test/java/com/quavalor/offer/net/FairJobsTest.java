/*
 * Drives the app's job-fair tab under Robolectric against the test server's seeded data. It starts
 * the main activity with no city chosen, picks a city in the expandable city menu, and checks the
 * six pages of fair lists, pull-to-refresh, paging, and the screens that a fair's detail opens.
 * The helpers find each page's list through the child fragment manager of the fragment
 * TabFragmentFractory returns for index 1, so they work only after that tab has been shown.
 * Changes the server should serve, such as an extra fair, are written into server.data before the
 * refresh that reads them.
 */
package com.quavalor.offer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.next.net.SHTask;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.factory.TabFragmentFractory;
import com.quavalor.offer.home.OfferMainActivity;
import com.quavalor.offer.job.OfferComDetailFragment;
import com.quavalor.offer.job.OfferDetailFragment;
import com.quavalor.offer.job.OfferJobListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The job-fair tab's six lists by the city picked in the city menu, refresh, paging, and a going fair's detail. */
public class FairJobsTest extends AppTestCase {
	/**
	 * Main activity of the running test, set by startOnFairTab, which both tests call first.
	 */
	private OfferMainActivity main;

	@Test
	public void listsByCityRefreshPagesAndOpensGoingFair() throws Exception {
		startOnFairTab();
		// Built fresh from page 0's adapter, so the texts come from the adapter's binding and not
		// from a recycled view.
		View row = row(0, 0);
		assertEquals("北京互联网春季网络招聘会", text(row, R.id.tv_title));
		assertEquals("2015-03-01~2015-03-31", text(row, R.id.tv_time));
		assertEquals("3", text(row, R.id.tv_num));
		final ExpandableListView cities = (ExpandableListView) main.findViewById(R.id.elv_city);
		// Expanding group 1 grows the menu's flat row count from 3 to 5, and flat position 2 is
		// then a city whose list holds the single manufacturing fair.
		cities.expandGroup(1);
		waitFor(() -> cities.getCount() == 5);
		cities.performItemClick(cities.getChildAt(2), 2, 0);
		waitFor(() -> text(row(0, 0), R.id.tv_title).equals("广州制造业网络招聘会"));
		assertEquals(1, rows(0));
		// Flat position 0 goes back to the first city, so the page counts below come from the same
		// seeded fairs that startOnFairTab loaded.
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		waitFor(() -> text(row(0, 0), R.id.tv_title).startsWith("北京"));
		// Expected data rows per page, indexed by the page number that show() maps. Page 0 is
		// already checked, so the loop starts at 1. Page 2 holds 10 rows, a full page, which lets
		// the scroll further down load an 11th.
		int[] rows = { 1, 1, 10, 1, 0, 0 };
		for (int page = 1; page < 6; page++) {
			show(page);
			// The lambda can capture only effectively final locals, and page changes on each pass,
			// so it gets these copies.
			final int p = page, n = rows[page];
			waitFor(() -> rows(p) == n);
		}
		// Page 2 lists ended fairs, and their time column shows the ended label instead of a date
		// range.
		assertEquals("已结束", text(row(2, 0), R.id.tv_time));
		show(2);
		final ListView finished = list(2);
		// Selecting the second-to-last entry (the footer is last) scrolls to the end and makes the
		// list fetch its next page.
		finished.setSelection(finished.getCount() - 2);
		waitFor(() -> rows(2) == 11);

		show(0);
		// Appends a copy of the first seeded fair with JobFairID 99. The copy goes through a JSON
		// string so it does not share nested objects with the original, and page 0 shows it only
		// after the pull below.
		server.data.getJSONArray("jobfairs").put(new JSONObject(server.data.getJSONArray("jobfairs").getJSONObject(0).toString()).put("JobFairID", 99));
		// The page's list sits directly inside its SwipeRefreshLayout, so the list's parent
		// receives the drag.
		pull((View) list(0).getParent());
		waitFor(() -> rows(0) == 2);

		list(0).performItemClick(row(0, 0), 0, 0);
		// A going fair opens in SHContainerActivity, with the fragment class name in "class" and
		// the fair ID as a string extra.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NetDetailFragment.class.getName(), detail.getStringExtra("class"));
		assertEquals("1", detail.getStringExtra("JobFairID"));
		// Building the container activity from the captured intent is what creates and loads the
		// detail fragment.
		final FragmentActivity fair = Robolectric.buildActivity(SHContainerActivity.class, detail).setup().get();
		final ListView jobs = (ListView) fair.findViewById(R.id.lv_job);
		waitFor(() -> jobs.getAdapter() != null);
		assertEquals("北京互联网春季网络招聘会", text(fair.getWindow().getDecorView(), android.R.id.title));
		assertEquals("北京人才服务中心", text(fair.getWindow().getDecorView(), R.id.tv_name));
		assertEquals(3, jobs.getCount());
		jobs.getAdapter().getView(0, null, jobs).findViewById(R.id.ll_checkbox).performClick();
		TextView intro = (TextView) fair.findViewById(R.id.tv_intro);
		// The intro starts clipped to 2 lines. The expand button lifts the limit to
		// Integer.MAX_VALUE and relabels itself as the collapse text.
		assertEquals(2, intro.getMaxLines());
		fair.findViewById(R.id.btn_expand).performClick();
		assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
		assertEquals("收起", text(fair.getWindow().getDecorView(), R.id.btn_expand));

		// A null view is enough here because the click handler reads the job from the adapter by
		// position. Position 1 maps to job ID 802, sent as an int "id".
		jobs.performItemClick(null, 1, 0);
		Intent job = shadowOf(fair).getNextStartedActivity();
		assertEquals(OfferDetailFragment.class.getName(), job.getStringExtra("class"));
		assertEquals(802, job.getIntExtra("id", 0));
		GridView companies = (GridView) fair.findViewById(R.id.gv_com);
		assertEquals(2, companies.getCount());
		// Company grid position 1 maps to comID 2.
		companies.performItemClick(null, 1, 0);
		Intent company = shadowOf(fair).getNextStartedActivity();
		assertEquals(OfferComDetailFragment.class.getName(), company.getStringExtra("class"));
		assertEquals(2, company.getIntExtra("comID", 0));

		fair.findViewById(R.id.btn_more_joblist).performClick();
		Intent all = shadowOf(fair).getNextStartedActivity();
		assertEquals(OfferJobListFragment.class.getName(), all.getStringExtra("class"));
		FragmentActivity list = Robolectric.buildActivity(SHContainerActivity.class, all).setup().get();
		final ListView fairJobs = (ListView) list.findViewById(R.id.lv_job);
		// Footer views are subtracted so that only the fair's 3 jobs are counted.
		waitFor(() -> fairJobs.getCount() - fairJobs.getFooterViewsCount() == 3);
		assertEquals("该网聘会所有的职位", text(list.getWindow().getDecorView(), android.R.id.title));
	}

	@Test
	public void onlyGoingFairOpens() throws Exception {
		startOnFairTab();
		show(1);
		waitFor(() -> rows(1) == 1);
		// The one fair on page 1 opens nothing when clicked, unlike the page-0 fair in the first
		// test.
		list(1).performItemClick(row(1, 0), 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// Points the client at a local port where no test server listens, so the refresh below
		// cannot load and the test expects an alert and a stopped spinner.
		System.setProperty(SHTask.SERVER_PROPERTY, "http://127.0.0.1:1");
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) list(1).getParent();
		pull(refresh);
		alertText();
		assertFalse(refresh.isRefreshing());
	}

	/** Starts the app on the job-fair tab (no city yet), then picks 北京 in the city menu. */
	private void startOnFairTab() throws Exception {
		// An empty city code makes opening the tab raise the choose-a-city toast that is asserted
		// below.
		Location.getInstance().setCityCode("");
		main = Robolectric.setupActivity(OfferMainActivity.class);
		// rb_1 is the fair tab's button, which matches fragment index 1 in the helpers.
		main.findViewById(R.id.rb_1).performClick();
		waitFor(() -> list(0) != null);
		assertEquals("请先选择个城市！", ShadowToast.getTextOfLatestToast());
		final ExpandableListView cities = (ExpandableListView) main.findViewById(R.id.elv_city);
		waitFor(() -> cities.getCount() == 3);
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		waitFor(() -> rows(0) == 1);
	}

	private void show(int page) {
		// Two radio groups choose the page. rg picks the group of three (page / 3) and rg_tab
		// picks the position within it (page % 3). For example, page 4 clicks child 1 of rg and
		// child 1 of rg_tab.
		View tab = TabFragmentFractory.getFragmentInstance(1).getView();
		((RadioGroup) tab.findViewById(R.id.rg)).getChildAt(page / 3).performClick();
		((RadioGroup) tab.findViewById(R.id.rg_tab)).getChildAt(page % 3).performClick();
	}

	private ListView list(int page) {
		// Pager fragments carry FragmentPagerAdapter's "android:switcher:<pager id>:<position>"
		// tag. The method returns null until that page's fragment and view exist, so waitFor can
		// poll on it.
		Fragment f = TabFragmentFractory.getFragmentInstance(1).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_contains + ":" + page);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listView);
	}

	private int rows(int page) {
		ListView list = list(page);
		// Returns -1 while the page is not built, so a wait for any real count keeps polling. The
		// load-more footer is not counted as a row.
		return list == null ? -1 : list.getCount() - list.getFooterViewsCount();
	}

	private View row(int page, int position) {
		ListView list = list(page);
		// A null convertView makes the adapter inflate a new row, and the page must already exist
		// or list is null here.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Pulls the list down as a finger does, past the refresh distance. */
	private static void pull(View refresh) {
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// The drag moves from y 60 to 960 in 50-pixel steps and then lifts at 1000, about 990
		// pixels after the touch at 10. Event times rise with y, so the layout reads it as one
		// continuous drag.
		for (int y = 60; y <= 1000; y += 50) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 50, 1000, 0));
	}
}
