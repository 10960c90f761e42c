package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/** Stand-in for the navigation SDK's back-button listener of the point picker u: goes back (u.f()). */
class v implements View.OnClickListener {
	final u picker;

	v(u picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(View view) {
		picker.f();
	}
}
