package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/** Stand-in for the navigation SDK's confirm-button listener of the point picker u: confirms (u.h()). */
class w implements View.OnClickListener {
	final u a;

	w(u p) {
		a = p;
	}

	@Override
	public void onClick(View view) {
		a.h();
	}
}
