/*
 * Job-fair tab with six list pages, laid out as two kinds times three states, so page = type * 3 +
 * status. Swiping sets both radio groups from the page number. Checking a button in either group
 * computes the page from both groups' checked positions. Each page is a ListViewFragment that is
 * told its list by a "flag" argument.
 */
package com.quavalor.offer.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.net.ListViewFragment;

/**
 * desc:招聘会：网络招聘会、校园招聘会，各分正在进行、即将开始、已结束
 */
public class OfferTabNetFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Ordered so that index / 3 gives the type button and index % 3 the status button; e.g.
	 * school_will is index 4: type 1, status 1.
	 */
	private static final String[] FLAGS = { "net_going", "net_will", "net_finish", "school_going", "school_will", "school_finish" };

	@ViewInit(id = R.id.rg)
	private RadioGroup mRgType;
	@ViewInit(id = R.id.rg_tab)
	private RadioGroup mRgStatus;
	@ViewInit(id = R.id.vp_contains)
	private ViewPager mVpContains;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_net, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("招聘会");
		// 六个列表都留着：列表页的视图重建时会把同一页再加载一遍
		mVpContains.setOffscreenPageLimit(FLAGS.length - 1);
		mVpContains.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each page gets its flag through arguments, so the page can read it again after
				// being recreated.
				ListViewFragment fragment = new ListViewFragment();
				Bundle args = new Bundle();
				args.putString("flag", FLAGS[position]);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return FLAGS.length;
			}
		});
		mVpContains.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) mRgType.getChildAt(position / 3)).setChecked(true);
				((RadioButton) mRgStatus.getChildAt(position % 3)).setChecked(true);
			}
		});
		// 布局里的标签没有 id，选中状态要按生成的 id 记下，另一组才能算出页码
		mRgType.check(mRgType.getChildAt(0).getId());
		mRgStatus.check(mRgStatus.getChildAt(0).getId());
		// Listeners are attached after the first checks, so those checks don't move the pager.
		mRgType.setOnCheckedChangeListener(this);
		mRgStatus.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Positions come from each checked button's index in its group, e.g. campus fairs (1) that
		// have ended (2) give page 1 * 3 + 2 = 5.
		int type = mRgType.indexOfChild(mRgType.findViewById(mRgType.getCheckedRadioButtonId()));
		int status = mRgStatus.indexOfChild(mRgStatus.findViewById(mRgStatus.getCheckedRadioButtonId()));
		// false switches the page without the scrolling animation.
		mVpContains.setCurrentItem(type * 3 + status, false);
	}
}
