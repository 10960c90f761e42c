package com.quavalor.offer.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
	private static final String[] FLAGS = { "net_going", "net_will", "net_finish", "school_going", "school_will", "school_finish" };

	@ViewInit(id = R.id.rg)
	private RadioGroup mRgType;
	@ViewInit(id = R.id.rg_tab)
	private RadioGroup mRgStatus;
	@ViewInit(id = R.id.vp_contains)
	private ViewPager mVpContains;

	// 城市菜单选了城市后，通知各招聘会列表按新城市重新加载
	private BroadcastReceiver rec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getActivity().sendBroadcast(new Intent("city_code"));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_net, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("招聘会");
		mVpContains.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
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
		mRgType.setOnCheckedChangeListener(this);
		mRgStatus.setOnCheckedChangeListener(this);
		getActivity().registerReceiver(rec, new IntentFilter("intent_city_selected"));
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(rec);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int type = mRgType.indexOfChild(mRgType.findViewById(mRgType.getCheckedRadioButtonId()));
		int status = mRgStatus.indexOfChild(mRgStatus.findViewById(mRgStatus.getCheckedRadioButtonId()));
		mVpContains.setCurrentItem(type * 3 + status, false);
	}
}
