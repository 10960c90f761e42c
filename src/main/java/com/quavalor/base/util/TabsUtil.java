package com.quavalor.base.util;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Ties a row of tab buttons to the pages of a ViewPager: the n-th button shows the n-th page.
 */
public class TabsUtil {
	public static void bind(final RadioGroup group, final ViewPager pager) {
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) group.getChildAt(position)).setChecked(true);
			}
		});
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup g, int checkedId) {
				// Switches without animation.
				pager.setCurrentItem(g.indexOfChild(g.findViewById(checkedId)), false);
			}
		});
	}
}
