package com.quavalor.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.quavalor.offer.R;

/**
 * Shows the fragment named by the "class" extra and hands it key presses and activity results.
 */
public class SHContainerActivity extends BaseActivity {
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base);
		// After the activity is recreated, the fragment manager has restored the fragment, so it
		// is found here rather than added twice.
		fragment = getSupportFragmentManager().findFragmentById(R.id.root);
		if (fragment == null) {
			// "class" must name a Fragment class with a public no-argument constructor, or
			// instantiate throws.
			fragment = Fragment.instantiate(this, getIntent().getStringExtra("class"));
			getSupportFragmentManager().beginTransaction().add(R.id.root, fragment).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// results of the fragment's own requests (index in the high bits) reach it through super
		if ((requestCode >> 16) == 0) {
			// For example, code 5 is forwarded here, while 0x10005 was already delivered through
			// super.
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
