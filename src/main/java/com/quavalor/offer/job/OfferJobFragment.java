/*
 * Hosts a job search screen with three parts: a two-page pager of OfferJobListFragment pages told
 * apart by the "flag" argument (0 or 1), tab buttons bound to the pager, and a right-hand drawer
 * holding an OfferJobFilterFragment. The drawer is reachable through static members, so other code
 * can open or close it and hear when it opens or closes. Both depend on onViewCreated having run,
 * since that is where the static drawer reference is set. A RESULT_OK result with request code 0
 * and a resumeID extra is handed to page 0 for a batch apply.
 */
package com.quavalor.offer.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.TabsUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;

/**
 * desc:职位搜索结果和附近职位两个标签，右侧为筛选菜单
 */
public class OfferJobFragment extends BaseFragment {
	public interface MenuChangedListener {
		void onMenuStatusChanged(boolean isOpen);
	}

	/**
	 * Called on every drawer open and close without a null check, so it must be set before the
	 * drawer first moves.
	 */
	public static MenuChangedListener menuChangedListener;

	/**
	 * Static copy of mDrawer so OpenRightMenu and CloseRightMenu can reach it without an instance;
	 * it holds the drawer of the most recently created view.
	 */
	private static DrawerLayout mDlMenu;

	@ViewInit(id = R.id.dl_menu)
	private DrawerLayout mDrawer;
	@ViewInit(id = R.id.rg)
	private RadioGroup mRg;
	@ViewInit(id = R.id.vp_contains)
	private ViewPager mVpContains;

	private OfferJobListFragment listFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_job, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDlMenu = mDrawer;
		mDetailTitlebar.setTitle("职位搜索");
		mDetailTitlebar.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The filter page goes into the drawer's right-menu container as a child fragment.
		getChildFragmentManager().beginTransaction().replace(R.id.id_right_menu, new OfferJobFilterFragment()).commit();
		mDrawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				menuChangedListener.onMenuStatusChanged(true);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				menuChangedListener.onMenuStatusChanged(false);
			}
		});
		mVpContains.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				OfferJobListFragment fragment = new OfferJobListFragment();
				Bundle args = new Bundle();
				args.putInt("flag", position);
				fragment.setArguments(args);
				if (position == 0) {
					// Only the position-0 page is remembered, as the target of the batch apply in
					// onActivityResult.
					listFragment = fragment;
				}
				return fragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		TabsUtil.bind(mRg, mVpContains);
	}

	/**
	 * Opens the drawer at the END edge, the right side in left-to-right layouts.
	 */
	public static void OpenRightMenu() {
		mDlMenu.openDrawer(GravityCompat.END);
	}

	public static void CloseRightMenu() {
		mDlMenu.closeDrawer(GravityCompat.END);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择简历后批量申请
		if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("resumeID")) {
			// listFragment is set only once the pager has created page 0 through getItem.
			listFragment.applyMultiJob(data.getIntExtra("resumeID", -1));
		}
	}
}
