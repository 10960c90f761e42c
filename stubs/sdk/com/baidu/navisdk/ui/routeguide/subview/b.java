package com.baidu.navisdk.ui.routeguide.subview;

/** Stand-in for the navigation SDK's route-guide sub-view event handler type. */
public interface b {
}
