/*
 * Walks the point picker under Robolectric twice, with sPickPointType 1 and then 2, printing what
 * it stores instead of asserting. Each round gets a new FrameLayout as content and a new u, taps
 * the map, and confirms by the button (1) or by the map notification (2). It then reads the
 * matching point, taps again, calls f(), and prints the FSM's events and whether the parent's
 * second child is visible.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.a.b;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's part: pick a via point (button confirm) and an end point (map confirm), then go back. */
@RunWith(RobolectricTestRunner.class)
public class PickPointExample {

	@Test
	public void run() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		BNMapController map = BNMapController.getInstance();
		for (int type = 1; type <= 2; type++) {
			FrameLayout parent = new FrameLayout(activity);
			activity.setContentView(parent);
			u view = new u(activity, parent, null);
			RGCacheStatus.sPickPointType = type;
			view.d();
			// x is 120 * type, so the two rounds tap at (120, 80) and (240, 80).
			map.notifyObservers(2, 514, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120 * type, 80, 0));
			if (type == 1) {
				parent.findViewById(R.id.btn_confirm_pickpoint).performClick();
			} else {
				map.notifyObservers(1, 263, null);
			}
			GeoPoint p = type == 1 ? b.a().viaPoint : b.a().endPoint;
			System.out.println((type == 1 ? "via point: " : "end point: ") + p.getLongitudeE6() + "," + p.getLatitudeE6());
			map.notifyObservers(2, 514, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
			view.f();
			System.out.println("back: " + RouteGuideFSM.getInstance().events + ", popup shown: "
					+ (parent.getChildAt(1).getVisibility() == android.view.View.VISIBLE));
			view.c();
		}
	}
}
