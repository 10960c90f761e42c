/*
 * Shows messages as a two-page pager of OfferInterviewFragment pages, each told its position
 * through the "flag" argument, with tabs bound to the pager and a back button that finishes the
 * activity. The pages the pager creates are recorded in an array, so a RESULT_OK result with
 * request code 0 can make page 0 refresh.
 */
package com.quavalor.offer.more.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.TabsUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;

/**
 * desc:消息：面试通知和录取通知两个标签
 */
public class OfferMsgFragment extends BaseFragment {
	@ViewInit(id = R.id.rg)
	private RadioGroup mRg;
	@ViewInit(id = R.id.vp_contains)
	private ViewPager mVpContains;

	/**
	 * Indexed by pager position; a slot stays null until getItem creates that page, and is
	 * overwritten if getItem runs again for the same position.
	 */
	private OfferInterviewFragment[] tabs = new OfferInterviewFragment[2];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_msg, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("消息");
		mDetailTitlebar.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mVpContains.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				tabs[position] = new OfferInterviewFragment();
				Bundle args = new Bundle();
				args.putInt("flag", position);
				tabs[position].setArguments(args);
				return tabs[position];
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		TabsUtil.bind(mRg, mVpContains);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 面试通知详情里同意或拒绝后刷新列表
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// Only page 0 is refreshed, which needs tabs[0] to have been filled by getItem.
			tabs[0].refresh();
		}
	}
}
