package com.quavalor.offer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * A paged ExpandableListView: its footer loads the next page when reached, until the shown rows
 * (groups and children) reach the total.
 */
public class SHExpandListView extends ExpandableListView {
	/**
	 * This extends SHListView's callback so LoadMore can hold the listener of either list.
	 */
	public interface OnLoadMoreListener extends SHListView.OnLoadMoreListener {
	}

	private final LoadMore loadMore;

	public SHExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadMore = new LoadMore(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMore.listener = listener;
	}

	/**
	 * Rows counted against the total are flat list positions, meaning groups plus the children of
	 * expanded groups.
	 */
	public void setTotalNum(int total) {
		loadMore.setTotal(total);
	}
}
