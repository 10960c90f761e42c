/*
 * Covers the search tab, the results, and the job and company detail screens against the shared
 * server data of AppTestCase. Screens are opened in SHContainerActivity with intents, pickers are
 * run by hand and their results handed back with receiveResult, and rows are checked through views
 * built fresh from the adapter. Several tests put a city into the Location singleton before a
 * search screen is opened, because the search reads the city from there. Server state is read
 * straight from server.data to confirm what a request changed.
 */
package com.quavalor.offer.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.next.util.SHEnvironment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.factory.TabFragmentFractory;
import com.quavalor.offer.home.OfferLoginFragment;
import com.quavalor.offer.home.OfferMainActivity;
import com.quavalor.offer.industry.OfferIndustryFragment;
import com.quavalor.offer.industry.data.Category;
import com.quavalor.offer.job.date.OfferDateFragment;
import com.quavalor.offer.map.OfferCompanyMapActivity;
import com.quavalor.offer.resume.OfferResumeListFragment;
import com.quavalor.offer.widget.SHListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** City menu, locating, the search form, results, job and company detail, multi-apply, favourites and records. */
public class JobJobsTest extends AppTestCase {

	/** The host's geocoder: the test position lies in Guangzhou's Tianhe district. */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address place = new Address(Locale.CHINA);
			place.setAdminArea("广东省");
			place.setLocality("广州市");
			place.setSubLocality("天河区");
			return Arrays.asList(place);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Footers are subtracted, so a load-more footer is not counted as a result; headers are not
	 * subtracted.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	/**
	 * The adapter is unwrapped from the header wrapper, which throws if the list has no header or
	 * footer, and a new view is built for the position. That view shows the adapter's current
	 * data, not the row on screen, and clicks on it act on the adapter's state for that position.
	 */
	private static View row(ListView list, int position) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getView(position, null, list);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private View searchTab() {
		return TabFragmentFractory.getFragmentInstance(0).getView();
	}

	/**
	 * setup takes the activity through create, start and resume, so its fragment view exists when
	 * the activity is returned.
	 */
	private FragmentActivity start(Intent intent) {
		return Robolectric.buildActivity(SHContainerActivity.class, intent).setup().get();
	}

	/** Runs the picker the activity asked for, taps its row and hands its result back. */
	private void pick(Activity from, final int position) throws Exception {
		// This reads the latest request started for a result, so the caller must do the click that
		// opens the picker first.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		FragmentActivity picker = start(request);
		final ListView list = (ListView) picker.findViewById(R.id.lv_date);
		// The list needs more rows than position, otherwise the click would go to a row that does
		// not exist yet.
		waitFor(() -> list.getAdapter() != null && list.getCount() > position);
		list.performItemClick(null, position, 0);
		// The picker's own result code and intent are passed back, so a picker that did not finish
		// with OK reaches the caller as it is.
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The results screen as the search tab opens it, for Guangzhou. */
	private OfferJobListFragment results(String keyword) throws Exception {
		// The city name, code and final code are set before the screen opens, so the search it
		// starts is for 440100.
		Location.getInstance().setCity("广州");
		Location.getInstance().setCityCode("440100");
		Location.getInstance().setFinalCityCode("440100");
		open(OfferJobFragment.class, new Intent().putExtra("keyword", keyword).putExtra("industry", "").putExtra("function", "")
				.putExtra("dateCode", "").putExtra("title", "广州+" + keyword));
		// The results fragment is read from a static field of the filter fragment once open
		// returns, so it refers to the last one created.
		final OfferJobListFragment results = (OfferJobListFragment) OfferJobFilterFragment.iConfirm;
		final ListView list = list(results);
		waitFor(() -> rows(list) > 0);
		return results;
	}

	private static SHListView list(OfferJobListFragment results) {
		return (SHListView) results.getView().findViewById(R.id.lv_job);
	}

	/** Opens a popup of the results' bottom bar and taps its row. */
	private void popup(OfferJobListFragment results, int button, int position) {
		results.getView().findViewById(button).performClick();
		// The click is expected to show a popup; the latest popup window the application knows of
		// is the one just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv_option)).performItemClick(null, position, 0);
	}

	private void settle(DrawerLayout menu) {
		for (int i = 0; i < 50; i++) {
			// 50 steps of 20 ms, with the drawer scrolled after each step, come to one second of
			// looper time.
			idle(20);
			menu.computeScroll();
		}
	}

	@Test
	public void cityMenuPicksACityOfAProvince() throws Exception {
		OfferMainActivity main = Robolectric.setupActivity(OfferMainActivity.class);
		DrawerLayout menu = (DrawerLayout) main.findViewById(R.id.dl_menu);
		searchTab().findViewById(R.id.ll_back).performClick();
		settle(menu);
		final ExpandableListView cities = (ExpandableListView) main.findViewById(R.id.elv_city);
		// Three rows before expanding and five after means group 1 has two children. In flat
		// positions 0 is group 0, 1 is group 1, 2 and 3 are its children and 4 is group 2, so
		// position 2 is the first city of the second group.
		waitFor(() -> cities.getCount() == 3);
		cities.expandGroup(1);
		waitFor(() -> cities.getCount() == 5);
		cities.performItemClick(null, 2, 0);
		settle(menu);
		assertFalse(menu.isDrawerOpen(GravityCompat.START));
		assertEquals("广州", text(searchTab(), R.id.back_button));
		assertEquals("440100", Location.getInstance().getSelectedCode());
	}

	@Test
	@Config(shadows = Places.class)
	public void locatingSetsTheSearchCity() throws Exception {
		// The permission, an enabled GPS provider and a last known position are all set before the
		// activity starts, so the first attempt to locate finds a position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.33);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Robolectric.setupActivity(OfferMainActivity.class);
		// The city name comes from the Places shadow, which ignores the coordinates, while the
		// latitude is expected to be stored exactly as it was given.
		waitFor(() -> text(searchTab(), R.id.back_button).equals("广州"));
		assertEquals("440100", Location.getInstance().getFinalCityCode());
		assertEquals(23.13, Location.getInstance().getLat(), 1e-9);
	}

	@Test
	public void searchNeedsACityAndKeepsHistoryThatReplaysAndClears() throws Exception {
		ActivityController<OfferMainActivity> controller = Robolectric.buildActivity(OfferMainActivity.class).setup();
		OfferMainActivity main = controller.get();
		View search = searchTab();
		search.findViewById(R.id.btn_search).performClick();
		// No city has been chosen yet, so searching shows a dialog instead of starting a screen.
		assertEquals("请先选择一个城市", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content_text));
		search.findViewById(R.id.rl_date).performClick();
		// Date row 1 is the one that the history replay later returns as dateCode "3".
		pick(main, 1);
		search.findViewById(R.id.rl_industry).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(OfferIndustryFragment.class.getName(), request.getStringExtra("class"));
		Category industry = new Category();
		industry.CodeID = "V01";
		industry.CodeValue = "计算机软件";
		// The industry picker is not run; its result is delivered directly with one category under
		// "data".
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", new ArrayList<Category>(Arrays.asList(industry))));
		((EditText) search.findViewById(R.id.et_search_content)).setText("Java");
		Location.getInstance().setCity("广州");
		Location.getInstance().setCityCode("440100");
		search.findViewById(R.id.btn_search).performClick();
		Intent found = shadowOf(main).getNextStartedActivity();
		// The title joins city, keyword, industry name and date label with '+', in that order.
		assertEquals("广州+Java+计算机软件+三天内", found.getStringExtra("title"));
		start(found);
		final ListView list = list((OfferJobListFragment) OfferJobFilterFragment.iConfirm);
		waitFor(() -> rows(list) == 1);
		assertEquals("Java工程师", text(row(list, 0), R.id.tv_job));

		// Pausing and resuming the activity reloads the history. It holds two rows: the saved
		// search, and at position 1 a row that opens the clear dialog.
		controller.pause().resume();
		ListView history = (ListView) search.findViewById(R.id.lv_history);
		assertEquals(2, history.getCount());
		history.performItemClick(null, 0, 0);
		Intent replay = shadowOf(main).getNextStartedActivity();
		// Replaying the first history row starts a search with the city code, industry code and
		// date code of the original search.
		assertEquals("440100", replay.getStringExtra("cityCode"));
		assertEquals("V01", replay.getStringExtra("industry"));
		assertEquals("3", replay.getStringExtra("dateCode"));
		history.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		// After the clear is confirmed the list has no rows at all, including the clearing row.
		assertEquals(0, history.getCount());
	}

	@Test
	public void resultsClearToAllPageUpToTheTotalAndNearbyGoesByDistance() throws Exception {
		final OfferJobListFragment results = results("Java");
		final SHListView list = list(results);
		assertEquals(4, rows(list));
		assertEquals("广州+Java", text(results.getView(), R.id.tv_content));
		// A one-element array lets the lambda count calls, since a local int used in a lambda
		// cannot be changed.
		final int[] loads = { 0 };
		list.setOnLoadMoreListener(() -> {
			loads[0]++;
			results.onLoadMore();
		});
		results.getView().findViewById(R.id.iv_clear).performClick();
		// Clearing the keyword widens the search to 20 rows, which is one page; moving to row 19,
		// the last one, loads 6 more for 26 in all.
		waitFor(() -> rows(list) == 20);
		list.setSelection(19);
		waitFor(() -> rows(list) == 26);
		list.setSelection(25);
		idle(500);
		// The listener is set before the first load, so a count of 1 shows that moving to row 25
		// asked for no further page once all 26 rows were in.
		assertEquals(1, loads[0]);

		View pager = (View) results.getView().getParent();
		ListView near = null;
		// The nearby list is the lv_job of a sibling page in the same pager that is not the
		// keyword list; if several pages qualify, the last one is kept.
		for (int i = 0; i < ((android.view.ViewGroup) pager).getChildCount(); i++) {
			ListView each = (ListView) ((android.view.ViewGroup) pager).getChildAt(i).findViewById(R.id.lv_job);
			near = each != list ? each : near;
		}
		final ListView nearby = near;
		waitFor(() -> rows(nearby) == 20);
		double last = 0;
		for (int i = 0; i < 20; i++) {
			String distance = text(row(nearby, i), R.id.tv_city_and_degree);
			// The text before "km" is parsed, so "1.5km" gives 1.5; a text without "km" makes
			// substring throw. Each distance must be at least the one before it.
			double km = Double.parseDouble(distance.substring(0, distance.indexOf("km")));
			assertTrue(km >= last);
			last = km;
		}
	}

	@Test
	public void popupsAndFiltersNarrowTheSearch() throws Exception {
		OfferJobListFragment results = results("");
		final SHListView list = list(results);
		// Row 1 of the property popup gives 4 rows, the last one ending with the part-time marker;
		// row 1 of the area popup then narrows them to 2.
		popup(results, R.id.tv_property, 1);
		waitFor(() -> rows(list) == 4);
		assertTrue(text(row(list, 3), R.id.tv_job).endsWith("（兼职）"));
		popup(results, R.id.tv_block, 1);
		waitFor(() -> rows(list) == 2);
		results.getView().findViewById(R.id.tv_more).performClick();
		View menu = results.getActivity().findViewById(R.id.id_right_menu);
		final ExpandableListView filters = (ExpandableListView) menu.findViewById(R.id.elv_right);
		filters.expandGroup(0);
		// A count of 9 shows that group 0's children have been added, and flat position 4 is one
		// of them.
		waitFor(() -> filters.getCount() == 9);
		filters.performItemClick(null, 4, 0);
		menu.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("前端工程师（兼职）", text(row(list, 0), R.id.tv_job));
		// Picking property row 1 a second time must bring the list back to two rows.
		popup(results, R.id.tv_property, 1);
		waitFor(() -> rows(list) == 2);
	}

	@Test
	public void jobDetailFavouritesSharesMatchesAppliesAndLogsTheView() throws Exception {
		login();
		Location.getInstance().setCityCode("440100");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SHContainerActivity.class).putExtra("class", OfferDetailFragment.class.getName())
				.putExtra("id", 101).putExtra("comID", 1);
		ActivityController<SHContainerActivity> controller = Robolectric.buildActivity(SHContainerActivity.class, intent).setup();
		final FragmentActivity detail = controller.get();
		waitFor(() -> text(detail, R.id.tv_job_name).equals("Java工程师"));
		// The array is read once and then checked by length, so the test needs the server to
		// change this same array object.
		final JSONArray favorites = server.data.getJSONArray("favorites");
		final TextView collect = (TextView) detail.findViewById(R.id.tv_collect);
		// The top compound drawable is compared by identity, so only a different drawable object
		// counts as a change in the mark.
		final Drawable unmarked = collect.getCompoundDrawables()[1];
		collect.performClick();
		waitFor(() -> favorites.length() == 1 && collect.getCompoundDrawables()[1] != unmarked);
		collect.performClick();
		waitFor(() -> favorites.length() == 0);
		detail.findViewById(R.id.tv_share).performClick();
		// Sharing starts a chooser, and the intent being shared is carried in EXTRA_INTENT.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Java工程师\n薪资:3000元以下\n职位要求:"));

		detail.findViewById(R.id.btn_how).performClick();
		pick(detail, 0);
		final FragmentActivity match = start(shadowOf(detail).getNextStartedActivity());
		waitFor(() -> text(match, R.id.tv_degree).length() > 0);
		// The first non-empty text may not be the final one, so the degree is read only after
		// three more seconds of looper time.
		idle(3000);
		assertEquals("100%", text(match, R.id.tv_degree));

		detail.findViewById(R.id.btn_apply).performClick();
		pick(detail, 0);
		waitFor(() -> "成功申请职位".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject applied = server.data.getJSONArray("applications").getJSONObject(0);
		assertEquals(101, applied.getInt("JobId"));
		// Resume row 0 of the picker is the resume with id 2002.
		assertEquals(2002, applied.getInt("ResumeId"));
		assertFalse(detail.findViewById(R.id.btn_apply).isClickable());
		// The viewed job is logged only once the screen is destroyed, so the log is awaited after
		// destroy.
		controller.destroy();
		waitFor(() -> server.data.has("logs"));
		assertEquals(101, server.data.getJSONArray("logs").getJSONObject(0).getJSONObject("LogInfo").getInt("CompanyInterviewJobID"));
	}

	@Test
	public void tapsBeforeTheRepliesAndLeavingBeforeThemKeepTheAppUp() throws Exception {
		login();
		OfferJobListFragment results;
		FragmentActivity detail;
		// Every tap and every creation and destruction in this block happens before any reply
		// arrives.
		synchronized (server) { // the stand-in answers nothing until the block ends
			Location.getInstance().setCity("广州");
			Location.getInstance().setCityCode("440100");
			open(OfferJobFragment.class, new Intent().putExtra("keyword", "").putExtra("industry", "").putExtra("function", "")
					.putExtra("dateCode", "").putExtra("title", "广州"));
			results = (OfferJobListFragment) OfferJobFilterFragment.iConfirm;
			for (int button : new int[] { R.id.tv_property, R.id.tv_block }) {
				results.getView().findViewById(button).performClick();
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
			}
			detail = open(OfferDetailFragment.class, new Intent().putExtra("id", 101).putExtra("comID", 1));
			for (int id : new int[] { R.id.tv_address, R.id.tv_collect, R.id.tv_share }) {
				detail.findViewById(id).performClick();
			}
			((View) detail.findViewById(R.id.tv_com_name).getParent()).findViewById(R.id.tv_address).performClick();
			Robolectric.buildActivity(SHContainerActivity.class, new Intent().putExtra("class", OfferDetailFragment.class.getName())
					.putExtra("id", 999)).setup().destroy();
			Robolectric.buildActivity(SHContainerActivity.class, new Intent().putExtra("class", OfferResumeMatchFragment.class.getName())
					.putExtra("ResumeId", 2002).putExtra("JobId", 999)).setup().destroy();
		}
		// Taps made before the data arrived must start nothing.
		assertNull(shadowOf(detail).getNextStartedActivity());
		final SHListView list = list(results);
		final long until = System.currentTimeMillis() + 1000;
		// Besides the rows and the log, at least one second of real time must pass, so late
		// replies to the screens that were already destroyed can still arrive before the checks.
		waitFor(() -> rows(list) > 0 && server.data.has("logs") && System.currentTimeMillis() > until);
		for (int button : new int[] { R.id.tv_block, R.id.tv_property }) {
			results.getView().findViewById(button).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Once the data has arrived, each popup must list more than one option.
			assertTrue(((ListView) popup.getContentView().findViewById(R.id.lv_option)).getCount() > 1);
			popup.dismiss();
		}
	}

	@Test
	public void favouritesToggledTogetherMarkTheirOwnRows() throws Exception {
		login();
		OfferJobListFragment results = results("");
		final SHListView list = list(results);
		((CheckBox) row(list, 0).findViewById(R.id.cb_collect)).setChecked(true);
		((CheckBox) row(list, 1).findViewById(R.id.cb_collect)).setChecked(true);
		// Rows built again from the adapter must both show as checked, so each row keeps its own
		// favourite state.
		waitFor(() -> ((CheckBox) row(list, 0).findViewById(R.id.cb_collect)).isChecked()
				&& ((CheckBox) row(list, 1).findViewById(R.id.cb_collect)).isChecked());
		assertEquals(2, server.data.getJSONArray("favorites").length());
		// a recycled row bound to a row of another state sends nothing (here: no login screen)
		SHEnvironment.getInstance().setSession("");
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, row(list, 2), list);
		assertNull(shadowOf(results.getActivity()).getNextStartedActivity());
	}

	@Test
	public void resumePickerWithoutACompleteResumeOffersToCreateOne() throws Exception {
		login();
		// Removing "Clips" from the second resume leaves the user without a complete resume.
		server.data.getJSONArray("resumes").getJSONObject(1).remove("Clips");
		FragmentActivity picker = open(OfferDateFragment.class, new Intent().putExtra("flag", 1));
		assertEquals("尚未创建完整简历，立即创建吧", alertText());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		Intent next = shadowOf(picker).getNextStartedActivity();
		assertEquals(OfferResumeListFragment.class.getName(), next.getStringExtra("class"));
		// The default passed here is true, so the check fails unless the extra is present and set
		// to false.
		assertFalse(next.getBooleanExtra("isHome", true));
	}

	@Test
	public void companyDetailShowsFactsMapAndAllItsJobs() throws Exception {
		final FragmentActivity detail = open(OfferDetailFragment.class, new Intent().putExtra("id", 101).putExtra("comID", 1));
		waitFor(() -> text(detail, R.id.tv_com_name).equals("星辰科技有限公司"));
		View company = (View) detail.findViewById(R.id.tv_com_name).getParent();
		assertEquals("民营", text(company, R.id.tv_xingzhi_com));
		assertEquals("计算机软件", text(company, R.id.tv_industry));
		assertEquals("五险一金  带薪年假", text(company, R.id.tv_benefit1));
		// The benefits are joined with two spaces, and the third benefit row is hidden because
		// there is nothing to put in it.
		assertEquals(View.GONE, company.findViewById(R.id.ll_benefit3).getVisibility());
		company.findViewById(R.id.tv_address).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(23.135, map.getDoubleExtra("Lat", 0), 1e-9);
		assertEquals("公司位置", text(Robolectric.buildActivity(OfferCompanyMapActivity.class, map).setup().get(), android.R.id.title));
		company.findViewById(R.id.tv_all_job).performClick();
		FragmentActivity jobs = start(shadowOf(detail).getNextStartedActivity());
		final ListView list = (ListView) jobs.findViewById(R.id.lv_job);
		// The all-jobs screen lists 17 rows for this company and shows its own title.
		waitFor(() -> rows(list) == 17);
		assertEquals("该公司所有的职位", text(jobs, android.R.id.title));
	}

	@Test
	public void severalJobsAreAppliedForAtOnce() throws Exception {
		login();
		OfferJobListFragment results = results("");
		SHListView list = list(results);
		// The clicks go to views built fresh from the adapter rather than to the rows on screen,
		// and the selected count still reaches two.
		row(list, 0).findViewById(R.id.ll_checkbox).performClick();
		row(list, 1).findViewById(R.id.ll_checkbox).performClick();
		assertEquals("（共2个）", text(results.getView(), R.id.tv_num));
		results.getView().findViewById(R.id.ll_apply).performClick();
		pick(results.getActivity(), 0);
		// Both selected jobs are applied for with resume row 0 in a single request round, which
		// leaves two applications on the server.
		waitFor(() -> "职位申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.data.getJSONArray("applications").length());
	}

	@Test
	public void applyingNeedsALogin() throws Exception {
		// No login is done in this test, so applying from the detail screen and from the results
		// list both lead to the login screen.
		final FragmentActivity detail = open(OfferDetailFragment.class, new Intent().putExtra("id", 101).putExtra("comID", 1));
		waitFor(() -> text(detail, R.id.tv_job_name).length() > 0);
		detail.findViewById(R.id.btn_apply).performClick();
		assertEquals(OfferLoginFragment.class.getName(), shadowOf(detail).getNextStartedActivity().getStringExtra("class"));
		OfferJobListFragment results = results("");
		row(list(results), 0).findViewById(R.id.ll_checkbox).performClick();
		results.getView().findViewById(R.id.ll_apply).performClick();
		assertEquals(OfferLoginFragment.class.getName(), shadowOf(results.getActivity()).getNextStartedActivity().getStringExtra("class"));
	}

	@Test
	public void favouritesAndApplicationRecordsAreListed() throws Exception {
		String user = login().getString("UserId");
		// Rows are added straight to the server's tables for the logged-in user, so the lists show
		// them without any tap in the app.
		JSONArray favorites = server.table("favorites");
		favorites.put(new JSONObject().put("UserId", user).put("JobId", 101)).put(new JSONObject().put("UserId", user).put("JobId", 102));
		server.table("applications").put(new JSONObject().put("UserId", user).put("JobId", 103).put("ResumeId", 2002));
		FragmentActivity kept = open(OfferJobListFragment.class, new Intent().putExtra("type", 4));
		final ListView list = (ListView) kept.findViewById(R.id.lv_job);
		waitFor(() -> rows(list) == 2);
		assertEquals("职位收藏", text(kept, android.R.id.title));
		((CheckBox) row(list, 0).findViewById(R.id.cb_collect)).setChecked(false);
		// Unchecking row 0 removes it from both the list and the server; job 101 is left, so row 0
		// showed job 102.
		waitFor(() -> rows(list) == 1);
		assertEquals(1, favorites.length());
		assertEquals(101, favorites.getJSONObject(0).getInt("JobId"));
		FragmentActivity records = open(OfferJobListFragment.class, new Intent().putExtra("type", 5));
		final ListView applied = (ListView) records.findViewById(R.id.lv_job);
		waitFor(() -> rows(applied) == 1);
		// The records list shows the tv_record_top view, which the favourites list is not checked
		// for.
		assertTrue(records.findViewById(R.id.tv_record_top).isShown());
		assertEquals("求职记录", text(records, android.R.id.title));
	}
}
