/*
 * Resume tab: inflates a frame and puts OfferResumeListFragment in it as a child fragment.
 */
package com.quavalor.offer.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavalor.base.BaseFragment;
import com.quavalor.offer.R;
import com.quavalor.offer.resume.OfferResumeListFragment;

/**
 * desc:我的简历标签：简历中心（主页里的简历列表）
 */
public class OfferTabMeFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Added only when the frame is empty, so a restored child fragment isn't added twice when
		// the view is rebuilt.
		if (getChildFragmentManager().findFragmentById(R.id.frame) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.frame, new OfferResumeListFragment()).commit();
		}
	}
}
