/*
 * Drives the main activity through its drawer and tabs by reaching the tab fragments through
 * TabFragmentFractory, advancing the looper and the drawer after each step, and checking the pager
 * position and each tab's title.
 */
package com.quavalor.offer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavalor.offer.AppTestCase;
import com.quavalor.offer.R;
import com.quavalor.offer.factory.TabFragmentFractory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The app starts on the search tab; the city menu opens and closes; each tab shows its screen;
 * the search and resume broadcasts bring their tabs to the front. */
public class StartTest extends AppTestCase {

	@Test
	public void startsOnSearchTabOpensCityMenuAndSwitchesTabs() throws Exception {
		final OfferMainActivity activity = Robolectric.setupActivity(OfferMainActivity.class);
		final DrawerLayout menu = (DrawerLayout) activity.findViewById(R.id.dl_menu);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_contains);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("职位搜索", title(0));
		assertTrue(activity.findViewById(R.id.btn_search).isShown());

		// The back area of the first tab opens the drawer; settle has to run before isDrawerOpen
		// reports the slide as finished.
		tabView(0).findViewById(R.id.ll_back).performClick();
		settle(menu);
		assertTrue(menu.isDrawerOpen(GravityCompat.START));
		final ExpandableListView cities = (ExpandableListView) activity.findViewById(R.id.elv_city);
		// Three rows means three collapsed top-level groups; clicking flat position 0 picks the
		// first row, which closes the drawer and becomes the back button's text.
		waitFor(() -> cities.getCount() == 3);
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		settle(menu);
		assertFalse(menu.isDrawerOpen(GravityCompat.START));
		assertEquals("北京", ((TextView) tabView(0).findViewById(R.id.back_button)).getText().toString());

		String[] titles = { "招聘会", "视频秀", "我的简历" };
		int[] buttons = { R.id.rb_1, R.id.rb_2, R.id.rb_3 };
		// Radio button rb_(i+1) must move the pager to page i+1 and show titles[i], so the three
		// arrays have to stay in the same order.
		for (int i = 0; i < 3; i++) {
			activity.findViewById(buttons[i]).performClick();
			settle(menu);
			assertEquals(i + 1, pager.getCurrentItem());
			assertEquals(titles[i], title(i + 1));
		}
		// Each broadcast action is expected to move the pager whatever page it is on: search goes
		// to page 0 and resume goes to page 3.
		activity.sendBroadcast(new Intent("intent_tab_search_center"));
		settle(menu);
		assertEquals(0, pager.getCurrentItem());
		activity.sendBroadcast(new Intent("intent_tab_resume_center"));
		settle(menu);
		assertEquals(3, pager.getCurrentItem());
	}

	/**
	 * The factory returns the same fragment instances the activity's pager shows, which is why
	 * their views can be searched after clicks on the activity.
	 */
	private android.view.View tabView(int tab) {
		return TabFragmentFractory.getFragmentInstance(tab).getView();
	}

	private String title(int tab) {
		return ((TextView) tabView(tab).findViewById(android.R.id.title)).getText().toString();
	}

	/** Runs a second of frames: the drawer slides on each frame's computeScroll. */
	private void settle(DrawerLayout menu) {
		for (int i = 0; i < 50; i++) {
			// Steps of 20 ms give 50 frames per second of looper time, and the drawer is scrolled
			// once after each frame.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			menu.computeScroll();
		}
	}
}
