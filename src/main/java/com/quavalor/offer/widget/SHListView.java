package com.quavalor.offer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A paged ListView: its footer loads the next page when reached, until the rows reach the total.
 */
public class SHListView extends ListView {
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final LoadMore loadMore;

	public SHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadMore = new LoadMore(this);
	}

	/**
	 * The listener is asked for the next page when the footer comes into view while fewer rows
	 * than the total are shown.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMore.listener = listener;
	}

	/** Called once a page has come, with the number of rows the server holds in all. */
	public void setTotalNum(int total) {
		loadMore.setTotal(total);
	}
}
