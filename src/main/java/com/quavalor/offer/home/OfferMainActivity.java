/*
 * Main screen: a four-page ViewPager tied to the bottom RadioGroup through TabsUtil, with a left
 * drawer holding OfferLeftMenuFragment. A receiver registered in onCreate and removed in onDestroy
 * switches to the search or resume tab on their broadcasts, and it redraws the unread dot on
 * intent_msg_status_changed. onCreate also starts a location lookup.
 */
package com.quavalor.offer.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RadioGroup;

import com.quavalor.base.BaseActivity;
import com.quavalor.base.util.TabsUtil;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.R;
import com.quavalor.offer.factory.TabFragmentFractory;

/**
 * 主界面：底部四个标签（职位搜索、招聘会、视频秀、我的简历）和左侧城市菜单
 */
public class OfferMainActivity extends BaseActivity {
	// 未读的求职记录和动态数
	public static int msgRecord = 0;
	public static int msgDynamic = 0;

	private DrawerLayout mDlMenu;
	private ViewPager mVpContains;

	/**
	 * Held in a field so the same instance that is registered can be unregistered.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("intent_tab_search_center")) {
				mVpContains.setCurrentItem(TabFragmentFractory.TAB_SEARCH);
			} else if (intent.getAction().equals("intent_tab_resume_center")) {
				mVpContains.setCurrentItem(TabFragmentFractory.TAB_ME);
			} else {
				showMsgPoint();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mDlMenu = (DrawerLayout) findViewById(R.id.dl_menu);
		mVpContains = (ViewPager) findViewById(R.id.vp_contains);
		// replace, rather than add, means a recreated activity ends up with one menu fragment in
		// the drawer.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu, new OfferLeftMenuFragment()).commit();
		// 四个标签一开始都创建：视频秀标签里有自动登录
		mVpContains.setOffscreenPageLimit(3);
		// FragmentPagerAdapter keeps created pages in the fragment manager and calls getItem only
		// for positions it has not made yet.
		mVpContains.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return TabFragmentFractory.getFragmentInstance(position);
			}

			@Override
			public int getCount() {
				return 4;
			}
		});
		TabsUtil.bind((RadioGroup) findViewById(R.id.rg_tab), mVpContains);
		// Drawn once from the static counts here, then again on each status broadcast.
		showMsgPoint();
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_msg_status_changed");
		filter.addAction("intent_tab_search_center");
		filter.addAction("intent_tab_resume_center");
		registerReceiver(receiver, filter);
		// Location sends com.sky.location after a fix, but this receiver's filter does not include
		// that action.
		Location.getInstance().locate(this);
	}

	private void showMsgPoint() {
		// The dot shows when the counts add up to more than zero, e.g. 0 records and 2 dynamics.
		findViewById(R.id.iv_new).setVisibility(msgRecord + msgDynamic > 0 ? View.VISIBLE : View.GONE);
	}

	public void openLeftMenu() {
		mDlMenu.openDrawer(GravityCompat.START);
	}

	public void closeLeftMenu() {
		mDlMenu.closeDrawer(GravityCompat.START);
	}

	@Override
	protected void onDestroy() {
		// Unregistered here to match the registration made in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
