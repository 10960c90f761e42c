/*
 * Shows an admission notice: it sets the title bar and renders the HTML that the host activity
 * received as its "content" intent extra into a single text view.
 */
package com.quavalor.offer.more.msg;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;

public class OfferAdmitDetailFragment extends BaseFragment {
	@ViewInit(id = R.id.tv_admit)
	private TextView mTvAdmit;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("录取通知");
		mTvAdmit.setText(Html.fromHtml(getActivity().getIntent().getStringExtra("content")));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_adv, container, false);
		return view;
	}

}
