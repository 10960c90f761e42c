/*
 * Lets the user pick a via point or end point by tapping the map during route guidance. The
 * constructor inflates the layout into the parent, adds a popup widget's view after it and wires
 * the back and confirm buttons. While d() has the observer registered, each map tap reaches
 * a(MotionEvent). That method turns the screen position into a GeoPoint, titles the popup by
 * RGCacheStatus.sPickPointType, hands both to the popup and marks pointTapped. g() reads the point
 * back from the popup and passes it on as a via point or end point, chosen by the same type; h()
 * runs g() only once a tap has happened.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.a.a;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * 选择途经点，终点View
 * <p>
 *
 */
public class u extends h implements
        View.OnClickListener {
    private Activity activity;
    private ViewGroup parent;
    private ImageButton backButton;
    private ImageButton confirmButton;
    private TextView titleText;// 类型
    private RelativeLayout titleLayout;
    private com.baidu.navisdk.ui.routeguide.subview.widget.b popup;
    private View view;// 本类
    /**
     * Set by a(MotionEvent) and never cleared here, so after the first tap every call to h()
     * reaches g().
     */
    private boolean pointTapped = false;

    public u(Activity activity, ViewGroup parent, b eventHandler) {
        this.activity = activity;
        this.eventHandler = eventHandler;
        this.parent = parent;
        // Inflated with a null root, so it is attached by hand below and later removed by c(); view
        // is null once c() has run.
        view = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
        parent.addView(view);
        // The popup is given the shared map controller, and its view is added after the layout, so
        // it is the later child and draws above it.
        popup = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
        popup.a(false);
        popup.a(BNMapController.getInstance().getMapController());
        parent.addView(popup.d());
        // Title views and buttons are looked up from the parent, not from view, so they must exist
        // somewhere in that parent's tree.
        titleLayout = (RelativeLayout) parent.findViewById(R.id.pickpoint_title_layout);
        titleText = (TextView) parent.findViewById(R.id.pickpoint_title_tv);
        backButton = (ImageButton) parent.findViewById(R.id.btn_pickpoint_back);
        backButton.setOnClickListener(new v(this));
        confirmButton = (ImageButton) parent.findViewById(R.id.btn_confirm_pickpoint);
        confirmButton.setOnClickListener(new w(this));
    }

    @Override
    protected void d() {
        super.d();
        // The map observer is registered each time the view is shown and removed when it is hidden
        // by e() or torn down by c(), so map taps reach a(MotionEvent) only while it is shown.
        BNMapController.getInstance().addObserver(mapObserver);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        a.b().b(4);
    }

    @Override
    protected void e() {
        super.e();
        BNMapController.getInstance().deleteObserver(mapObserver);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        a.b().b(3);
    }

    /**
     * Detaches the inflated layout and the popup and unregisters the map observer; repeat calls are
     * harmless because view is nulled.
     */
    public void c() {
        if (parent != null && view != null) {
            parent.removeView(view);
            parent.removeView(popup.d());
            view = null;
        }
        BNMapController.getInstance().deleteObserver(mapObserver);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Restyles the title text, both buttons and the title layout for day or night. If any of the
     * four constructor lookups found nothing, it returns without changing anything, so styling is
     * never partial. For isDay true the title text becomes 0x333333; for false it becomes
     * 0xB2BDC1.
     */
    public void a(boolean isDay) {
        if (backButton == null || confirmButton == null || titleLayout == null || titleText == null) {
            return;
        }
        titleText.setTextColor(isDay ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xB2, 0xBD, 0xC1));
        backButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(
                isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));
        backButton.setImageDrawable(JarUtils.getResources().getDrawable(
                isDay ? R.drawable.nsdk_drawable_common_ic_map_back : R.drawable.nsdk_drawable_common_ic_map_back_night));
        confirmButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(
                isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));
        titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(
                isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));
    }

    /**
     * Built by a field initializer, which runs before the constructor body, so it exists before
     * d() or c() can add or delete it.
     */
    private BNMapObserver mapObserver = new x(this);

    /**
     * handle single click
     */
    void a(MotionEvent e) {
        LogUtil.e("RouteGuide", "handleSingleClick START");
        // Touch coordinates are floats and are truncated to whole pixels before the screen-to-map
        // conversion.
        GeoPoint pt = BNMapController.getInstance().getGeoPosByScreenPos((int) e.getX(), (int) e.getY());
        RoutePlanModel m = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
        m.getPointSelectNode().setFrom(4);
        // The title falls back to the generic pick-point string. Type 1 gives the via-point title,
        // type 2 the end-point title, and any other value, such as 0, keeps the fallback.
        String popTitle = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
        if (RGCacheStatus.sPickPointType == 1) {
            popTitle = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
        } else if (RGCacheStatus.sPickPointType == 2) {
            popTitle = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
        }
        if (popup != null) {
            popup.a(pt, popTitle, null, 0, true, null);
        }
        this.pointTapped = true;
    }

    /**
     * Acts only when popup.b() returns true. It then calls popup.c(), takes popup.a() as the
     * chosen point and forwards it by type: 1 to the via-point call, 2 to the end-point call; any
     * other type drops the point.
     */
    final void g() {
        LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
        if (popup != null && popup.b()) {

            popup.c();
            GeoPoint pt = popup.a();
            switch (RGCacheStatus.sPickPointType) {
                case 1:
                    com.baidu.navisdk.ui.routeguide.a.b.a().a(pt);
                    LogUtil.e("RouteGuide", "PICK_VIA_POINT");
                    break;
                case 2:
                    com.baidu.navisdk.ui.routeguide.a.b.a().b(pt);
                    LogUtil.e("RouteGuide", "PICK_END_POINT ");
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Forwards to g() only if a map tap has already been handled, so a call before any tap does
     * nothing.
     */
    final void h() {
        if (pointTapped) {
            g();
        }
    }

    /**
     * Sends a fixed event string to the route-guide state machine, makes two calls on another
     * helper, then calls popup.c() if popup.b() returns true.
     */
    public void f() {
        RouteGuideFSM.getInstance().run("[\u8fd4\u56de]\u6309\u94ae\u70b9\u51fb");
        com.baidu.navisdk.ui.routeguide.a.c.a().l();
        com.baidu.navisdk.ui.routeguide.a.c.a().m();
        if (popup != null && popup.b()) {
            popup.c();
        }
    }
}
