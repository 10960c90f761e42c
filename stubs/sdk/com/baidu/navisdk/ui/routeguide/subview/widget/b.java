package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/** Stand-in for the navigation SDK's map point popup: a text view showing a title for one point. */
public class b {
	private final TextView v;
	private GeoPoint p;

	public b(Activity activity) {
		v = new TextView(activity);
		v.setVisibility(View.GONE);
	}

	/** The SDK's style switch; the stand-in has no style. */
	public void a(boolean flag) {
	}

	/** The SDK's map binding; the stand-in draws nothing on the map. */
	public void a(BNMapController map) {
	}

	public View d() {
		return v;
	}

	public void a(GeoPoint point, String title, Object detail, int type, boolean show, Object listener) {
		p = point;
		v.setText(title);
		v.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean b() {
		return v.getVisibility() == View.VISIBLE;
	}

	public void c() {
		v.setVisibility(View.GONE);
	}

	public GeoPoint a() {
		return p;
	}
}
