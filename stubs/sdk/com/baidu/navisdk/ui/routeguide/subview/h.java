package com.baidu.navisdk.ui.routeguide.subview;

/** Stand-in for the navigation SDK's route-guide sub-view base: holds the event handler; d() shows, e() hides. */
public class h {
	protected b eventHandler;

	protected void d() {
	}

	protected void e() {
	}
}
