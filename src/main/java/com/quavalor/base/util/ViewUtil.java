/*
 * Sizes a ListView to the summed measured height of its rows plus its dividers, so every row shows
 * at once.
 */
package com.quavalor.base.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View sizing.
 */
public class ViewUtil {
	/** Makes a ListView inside a ScrollView as tall as all its rows and dividers. */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		// Rows are measured at the list's exact width once it has one; before layout, spec 0
		// leaves their width unconstrained.
		int width = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY) : 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		// n rows have n-1 dividers; e.g. 3 rows of 40px with 2px dividers give 124px.
		listView.getLayoutParams().height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.requestLayout();
	}
}
