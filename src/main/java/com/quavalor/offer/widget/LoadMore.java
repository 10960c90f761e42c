package com.quavalor.offer.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quavalor.offer.R;

/**
 * The footer of a paged list: a spinner while a page loads, "no more" once the rows reach the
 * total; reaching the footer asks the listener for the next page.
 */
class LoadMore implements AbsListView.OnScrollListener {
	private final ListView list;
	private final View more, noData;
	SHListView.OnLoadMoreListener listener;
	private int total;
	/**
	 * This starts true, so the first page counts as loading until setTotal reports it.
	 */
	private boolean loading = true;

	LoadMore(ListView list) {
		this.list = list;
		LinearLayout foot = new LinearLayout(list.getContext());
		foot.setOrientation(LinearLayout.VERTICAL);
		more = View.inflate(list.getContext(), R.layout.lv_load_more, null);
		noData = View.inflate(list.getContext(), R.layout.lv_no_data, null);
		foot.addView(more);
		foot.addView(noData);
		// The footer is not selectable. The spinner and "no more" views share it, and only one is
		// visible at a time.
		list.addFooterView(foot, null, false);
		list.setOnScrollListener(this);
		update();
	}

	/** A page has come: the list now holds some of total rows. */
	void setTotal(int total) {
		this.total = total;
		loading = false;
		// This is posted so the row count is read on a later pass of the message queue, after the
		// caller has added the page's rows.
		list.post(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});
	}

	private void update() {
		// Header and footer views are left out of the row count, e.g. a count of 23 with 1 header
		// and 1 footer gives 21 rows.
		int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		boolean hasMore = rows < total;
		more.setVisibility(loading || hasMore ? View.VISIBLE : View.GONE);
		noData.setVisibility(loading || hasMore ? View.GONE : View.VISIBLE);
		// A page is requested only when none is loading, more rows exist and the last item (the
		// footer) is visible. loading then stays true until the next setTotal.
		if (!loading && hasMore && listener != null && list.getLastVisiblePosition() >= list.getCount() - 1) {
			loading = true;
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int count) {
		update();
	}
}
