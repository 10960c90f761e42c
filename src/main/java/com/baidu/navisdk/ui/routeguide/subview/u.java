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
    /**
     * Host activity; stored here but not read again in this class.
     */
    private Activity b_4;
    private ViewGroup c_2;
    private ImageButton g;
    private ImageButton h;
    private TextView j;// 类型
    private RelativeLayout i;
    private com.baidu.navisdk.ui.routeguide.subview.widget.b f;
    private View d;// 本类
    private boolean e = false;

    public u(Activity activity, ViewGroup parent, b eventHandler) {
        this.b_4 = activity;
        a_3 = eventHandler;
        c_2 = parent;
        // Inflated with a null root, so it is attached by hand below and later removed by c(); d
        // is null once c() has run.
        d = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
        c_2.addView(d);
        // The popup widget is added to the same parent after the picker layout, so it sits above
        // it in drawing order.
        f = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
        f.a(false);
        f.a(BNMapController.getInstance().getMapController());
        c_2.addView(f.d());
        // Title views and buttons are looked up from the parent, not from d, so they must exist
        // somewhere in that parent's tree.
        i = (RelativeLayout) c_2.findViewById(R.id.pickpoint_title_layout);
        j = (TextView) c_2.findViewById(R.id.pickpoint_title_tv);
        g = (ImageButton) c_2.findViewById(R.id.btn_pickpoint_back);
        g.setOnClickListener(new v(this));
        h = (ImageButton) c_2.findViewById(R.id.btn_confirm_pickpoint);
        h.setOnClickListener(new w(this));
    }

    @Override
    protected void d() {
        super.d();
        // The map observer is registered each time the view is shown and removed when it is hidden
        // by e() or torn down by c(), so map taps reach a(MotionEvent) only while it is shown.
        BNMapController.getInstance().addObserver(k);
        if (d != null) {
            d.setVisibility(View.VISIBLE);
        }
        a.b().b(4);
    }

    @Override
    protected void e() {
        super.e();
        BNMapController.getInstance().deleteObserver(k);
        if (d != null) {
            d.setVisibility(View.INVISIBLE);
        }
        a.b().b(3);
    }

    /**
     * Detaches the inflated layout and the popup and unregisters the map observer; repeat calls are
     * harmless because d is nulled.
     */
    public void c() {
        if (c_2 != null && d != null) {
            c_2.removeView(d);
            c_2.removeView(f.d());
            d = null;
        }
        BNMapController.getInstance().deleteObserver(k);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Applies day or night colours and drawables; does nothing until all four title views have
     * been found.
     */
    public void a(boolean isDay) {
        if (g == null || h == null || i == null || j == null) {
            return;
        }
        j.setTextColor(isDay ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xB2, 0xBD, 0xC1));
        g.setBackgroundDrawable(JarUtils.getResources().getDrawable(
                isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));
        g.setImageDrawable(JarUtils.getResources().getDrawable(
                isDay ? R.drawable.nsdk_drawable_common_ic_map_back : R.drawable.nsdk_drawable_common_ic_map_back_night));
        h.setBackgroundDrawable(JarUtils.getResources().getDrawable(
                isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));
        i.setBackgroundDrawable(JarUtils.getResources().getDrawable(
                isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                        : R.drawable.nsdk_drawable_common_bg_prj_card_night));
    }

    private BNMapObserver k = new x(this);

    /**
     * handle single click
     */
    void a(MotionEvent e) {
        LogUtil.e("RouteGuide", "handleSingleClick START");
        GeoPoint pt = BNMapController.getInstance().getGeoPosByScreenPos((int) e.getX(), (int) e.getY());
        RoutePlanModel m = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
        m.getPointSelectNode().setFrom(4);
        String popTitle = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
        if (RGCacheStatus.sPickPointType == 1) {
            popTitle = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
        } else if (RGCacheStatus.sPickPointType == 2) {
            popTitle = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
        }
        if (f != null) {
            f.a(pt, popTitle, null, 0, true, null);
        }
        // Marks that a point has been tapped, so h() may go on to confirm it; nothing in this
        // class resets the flag.
        this.e = true;
    }

    /**
     * Confirms the picked point: closes the popup, then hands its position to the via-point or
     * end-point handler by sPickPointType. Runs only while the popup reports true from b(); other
     * types just close it.
     */
    final void g() {
        LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
        if (f != null && f.b()) {

            f.c();
            GeoPoint pt = f.a();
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
     * Confirms only after at least one map tap has happened in this view.
     */
    final void h() {
        if (e) {
            g();
        }
    }

    /**
     * Drives the FSM with the back-button event, then closes the popup if it is still shown.
     */
    public void f() {
        RouteGuideFSM.getInstance().run("[\u8fd4\u56de]\u6309\u94ae\u70b9\u51fb");
        com.baidu.navisdk.ui.routeguide.a.c.a().l();
        com.baidu.navisdk.ui.routeguide.a.c.a().m();
        if (f != null && f.b()) {
            f.c();
        }
    }
}
