/*
 * Asserts the point picker's behaviour through the same calls PickPointExample makes. Before each
 * test it clears viaPoint, endPoint and the FSM's event list, then builds a new u over a fresh
 * FrameLayout and calls d(); c() runs after each test. tap() posts a touch-up event through the
 * map's observers. assertPoint checks a stored point against the map's own conversion of the
 * tapped screen position.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.a.b;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickPointTest {
	private final BNMapController map = BNMapController.getInstance();
	private FrameLayout parent;
	private u view;

	@Before
	public void show() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		parent = new FrameLayout(activity);
		activity.setContentView(parent);
		// Cleared here so a point left by an earlier test cannot satisfy a later assert.
		b.a().viaPoint = null;
		b.a().endPoint = null;
		RouteGuideFSM.getInstance().events.clear();
		view = new u(activity, parent, null);
		view.d();
	}

	@After
	public void close() {
		view.c();
	}

	private void tap(int x, int y) {
		map.notifyObservers(2, 514, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Compares longitude and latitude one by one in E6 units, not the GeoPoint objects.
	 */
	private void assertPoint(int x, int y, GeoPoint p) {
		GeoPoint want = map.getGeoPosByScreenPos(x, y);
		assertEquals(want.getLongitudeE6(), p.getLongitudeE6());
		assertEquals(want.getLatitudeE6(), p.getLatitudeE6());
	}

	@Test
	public void backClosesPopupThenConfirmButtonGivesViaPoint() {
		RGCacheStatus.sPickPointType = 1;
		tap(50, 60);
		assertEquals(View.VISIBLE, parent.getChildAt(1).getVisibility());
		parent.findViewById(R.id.btn_pickpoint_back).performClick();
		// The back button adds exactly one FSM event and hides the second child, which the tap
		// made visible.
		assertEquals(1, RouteGuideFSM.getInstance().events.size());
		assertEquals(View.GONE, parent.getChildAt(1).getVisibility());
		// The picker still works after back: the assert expects this second tap, at (120, 80), to
		// end up as viaPoint.
		tap(120, 80);
		parent.findViewById(R.id.btn_confirm_pickpoint).performClick();
		assertPoint(120, 80, b.a().viaPoint);
		assertNull(b.a().endPoint);
		assertEquals(View.GONE, parent.getChildAt(1).getVisibility());
	}

	@Test
	public void mapConfirmGivesEndPoint() {
		RGCacheStatus.sPickPointType = 2;
		tap(300, 200);
		map.notifyObservers(1, 263, null);
		assertPoint(300, 200, b.a().endPoint);
		assertNull(b.a().viaPoint);
	}

	@Test
	public void confirmBeforeTapChangesNothing() {
		RGCacheStatus.sPickPointType = 1;
		parent.findViewById(R.id.btn_confirm_pickpoint).performClick();
		map.notifyObservers(1, 263, null);
		assertNull(b.a().viaPoint);
		assertEquals(View.GONE, parent.getChildAt(1).getVisibility());
	}

	@Test
	public void hiddenPickerIgnoresMapTapsUntilShownAgain() {
		RGCacheStatus.sPickPointType = 2;
		// After e(), a tap and a map confirm change nothing; once d() is called again, the same
		// sequence sets endPoint.
		view.e();
		tap(300, 200);
		map.notifyObservers(1, 263, null);
		assertEquals(View.GONE, parent.getChildAt(1).getVisibility());
		assertNull(b.a().endPoint);
		view.d();
		tap(100, 90);
		map.notifyObservers(1, 263, null);
		assertPoint(100, 90, b.a().endPoint);
	}
}
