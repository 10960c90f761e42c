/*
 * Shows a job's details in a two-page pager: page 0 is one OfferJobDetailFragment kept for the
 * fragment's lifetime, and page 1 is a new OfferComDetailFragment. A back button finishes the
 * activity. Results that reach this fragment with RESULT_OK are routed by request code to the kept
 * job page's match or apply, along with the returned resumeID.
 */
package com.quavalor.offer.job;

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
 * desc:职位详情和公司详情两个标签
 */
public class OfferDetailFragment extends BaseFragment {
	@ViewInit(id = R.id.rg)
	private RadioGroup mRg;
	@ViewInit(id = R.id.vp_contains)
	private ViewPager mVpContains;

	/**
	 * Kept as a field rather than made in getItem, so onActivityResult reaches the same instance
	 * the pager shows at position 0.
	 */
	private OfferJobDetailFragment jobDetail = new OfferJobDetailFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_detail_parent, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("职位详情");
		mDetailTitlebar.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mVpContains.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 returns the kept job page; any other position (only 1, given
				// getCount) gets a fresh company page.
				return position == 0 ? jobDetail : new OfferComDetailFragment();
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
		// Results other than RESULT_OK are dropped before either request code is checked, so data
		// is read only on success.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == OfferJobDetailFragment.REQUEST_MATCH) {
			// A missing resumeID extra reaches match as -1.
			jobDetail.match(data.getIntExtra("resumeID", -1));
		} else if (requestCode == OfferJobDetailFragment.REQUEST_APPLY) {
			jobDetail.apply(data.getIntExtra("resumeID", -1));
		}
	}
}
