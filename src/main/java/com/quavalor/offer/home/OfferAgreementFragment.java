/*
 * Inflates the agreement layout and sets up its title bar with a fixed title and a back button
 * that finishes the hosting activity.
 */
package com.quavalor.offer.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.DetailTitlebar;
import com.quavalor.offer.R;

public class OfferAgreementFragment extends BaseFragment{
	DetailTitlebar detailTitlebar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agreement, container,
                false);
		detailTitlebar =(DetailTitlebar) view.findViewById(R.id.detailTitlebar);
		// Must run after detailTitlebar is looked up above, since setTitlebar dereferences it
		// straight away.
		setTitlebar();
		return view;
	}
	private void setTitlebar(){
		detailTitlebar.setTitle("示例用户注册协议");
		detailTitlebar.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back button closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
	}
}
