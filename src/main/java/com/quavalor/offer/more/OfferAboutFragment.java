/*
 * Shows an about screen titled 关于我们, with a back button that finishes the host activity and a
 * label giving the app version read from SHEnvironment.
 */
package com.quavalor.offer.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.next.util.SHEnvironment;
import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;

/**
 * desc:关于我们
 */
public class OfferAboutFragment extends BaseFragment {
	@ViewInit(id = R.id.tv_version_current)
	private TextView mTvVersion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("关于我们");
		mDetailTitlebar.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The label is the fixed prefix 当前版本V followed by the toString of SHEnvironment's version
		// object, which is called directly on what getVersion returns.
		mTvVersion.setText("当前版本V" + SHEnvironment.getInstance().getVersion().toString());
	}
}
