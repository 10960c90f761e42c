package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/** Stand-in for the navigation SDK's confirm-button listener of the point picker u: confirms (u.h()). */
class w implements View.OnClickListener {
	final u picker;

	w(u picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(View view) {
		picker.h();
	}
}
