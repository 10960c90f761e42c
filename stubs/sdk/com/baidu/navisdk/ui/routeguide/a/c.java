package com.baidu.navisdk.ui.routeguide.a;

/** Stand-in for the navigation SDK's route-guide view controller; the stand-in has no other views to restore. */
public class c {
	private static final c INSTANCE = new c();

	public static c a() {
		return INSTANCE;
	}

	public void l() {
	}

	public void m() {
	}
}
