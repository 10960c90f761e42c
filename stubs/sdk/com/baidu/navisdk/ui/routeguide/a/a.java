package com.baidu.navisdk.ui.routeguide.a;

/** Stand-in for the navigation SDK's route-guide map state: keeps the last state it is given. */
public class a {
	private static final a INSTANCE = new a();
	public int state;

	public static a b() {
		return INSTANCE;
	}

	public void b(int s) {
		state = s;
	}
}
