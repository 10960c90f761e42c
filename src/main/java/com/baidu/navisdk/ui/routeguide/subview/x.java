/*
 * Forwards map-controller notifications to the picker u. Mode 2 with action 514, marked as a map
 * single tap, passes obj to u.a(MotionEvent); mode 1 with action 263 calls u.g(); every other mode
 * and action is ignored.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

class x implements BNMapObserver {
    final u picker;

    x(u picker) {
        this.picker = picker;
    }

    @Override
    public void update(BNSubject subject, int mode, int action, Object obj) {
        if (2 == mode) {
            switch (action) {
                // 单击地图
                case 514:
                    // obj must be a MotionEvent for this action, or the cast throws
                    // ClassCastException.
                    MotionEvent mevent = (MotionEvent) obj;
                    picker.a(mevent);
                    break;
                default:
                    break;
            }
        }
        if (1 == mode) {
            switch (action) {
                case 263:
                    picker.g();
                    break;
                default:
                    break;
            }
        }
    }
}
