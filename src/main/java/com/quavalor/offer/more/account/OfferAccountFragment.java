/*
 * Shows the account-center list of five rows, each an icon and a label, and opens a screen for the
 * tapped row inside SHContainerActivity by putting the fragment class name in the "class" extra.
 * onViewCreated runs setAdapter to fill the list and then setListeners to attach the click
 * handler. The two password-recovery rows open at once. The three change rows first go through
 * isOn, which opens the login screen instead when no session is held.
 */
package com.quavalor.offer.more.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.SHContainerActivity;
import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.AccountAdapter;
import com.quavalor.offer.home.OfferLoginFragment;
import com.next.util.SHEnvironment;

public class OfferAccountFragment extends BaseFragment {
	@ViewInit(id = R.id.lv_account)
	private ListView mLvAccount;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle("个人账号中心");
		setAdapter();
		setListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account, container, false);
		return view;
	}

	private void setAdapter() {
		// images and items are parallel arrays, so index i of each makes list row i, and the click
		// switch relies on the same order (position 2 is the change-phone row); reordering one
		// array means reordering the other and the switch cases.
		int[] images = new int[] { R.drawable.ic_phone, R.drawable.ic_mail, R.drawable.ic_phone_update,
				R.drawable.ic_mail_update, R.drawable.ic_lock };

		String[] items = new String[] { "手机找回密码", "邮箱找回密码", "修改手机号码", "修改电子邮箱", "修改密码" };

		AccountAdapter adapter = new AccountAdapter(getActivity(), images, items);

		mLvAccount.setAdapter(adapter);
	}

	private void setListeners() {
		mLvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(getActivity(), SHContainerActivity.class);
				// A position outside 0 to 4 matches no case, so nothing starts.
				switch (position) {
				case 0:
					intent.putExtra("class", OfferFindByPhone.class.getName());
					startActivity(intent);
					break;
				case 1:
					intent.putExtra("class", OfferFindByMailFragment.class.getName());
					startActivity(intent);
					break;
				case 2:
					intent.putExtra("class", OfferUpdatePhone.class.getName());
					// Rows 2 to 4 need a session; when isOn returns false it has already opened
					// the login screen, so this intent is dropped.
					if (isOn()) {
						startActivity(intent);
					}
					break;
				case 3:
					intent.putExtra("class", OfferUpdateMail.class.getName());
					if (isOn()) {
						startActivity(intent);
					}
					break;
				case 4:
					intent.putExtra("class", OfferUpdatePassword.class.getName());
					if (isOn()) {
						startActivity(intent);
					}
					break;
				}
			}
		});
	}

	/**
	 * Returns true when CommonUtil.isEmpty judges the SHEnvironment session non-empty; otherwise
	 * it opens OfferLoginFragment in the container activity as a side effect and returns false.
	 */
	private boolean isOn() {
		if (!CommonUtil.isEmpty(SHEnvironment.getInstance().getSession())) {
			return true;
		} else {
			Intent intent = new Intent(getActivity(), SHContainerActivity.class);
			intent.putExtra("class", OfferLoginFragment.class.getName());
			startActivity(intent);
			return false;
		}
	}
}
