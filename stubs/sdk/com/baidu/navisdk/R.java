package com.baidu.navisdk;

/** Stand-in for the navigation SDK's R: ids of its resources in src/main/res, pinned in public.xml. */
public final class R {
	public static final class drawable {
		public static final int nsdk_drawable_common_bg_prj_card_night = 0x7f02013e;
		public static final int nsdk_drawable_common_bg_prj_card_selector = 0x7f02013f;
		public static final int nsdk_drawable_common_ic_map_back = 0x7f020140;
		public static final int nsdk_drawable_common_ic_map_back_night = 0x7f020141;
	}

	public static final class id {
		public static final int btn_confirm_pickpoint = 0x7f0a0183;
		public static final int btn_pickpoint_back = 0x7f0a0184;
		public static final int pickpoint_title_layout = 0x7f0a0185;
		public static final int pickpoint_title_tv = 0x7f0a0186;
	}

	public static final class layout {
		public static final int nsdk_layout_rg_selectpt_view = 0x7f03006f;
	}

	public static final class string {
		public static final int nsdk_string_rg_pick_end_point = 0x7f0800ad;
		public static final int nsdk_string_rg_pick_point = 0x7f0800ae;
		public static final int nsdk_string_rg_pick_via_point = 0x7f0800af;
	}
}
