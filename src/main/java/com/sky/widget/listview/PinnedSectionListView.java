/*
 * Draws the nearest pinned-type row at or above the first visible position over the list's top
 * edge, after the children are drawn, and swallows gestures that begin on it. dispatchDraw binds
 * and lays out that row only when its position changes, reusing the previous view. It also records
 * where the row ends, so dispatchTouchEvent can test each ACTION_DOWN against that edge.
 */
package com.sky.widget.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows (the view types the adapter pins) stay at the top while the rows
 * under them scroll; the next section pushes the pinned one up.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinned;
	private int mPinnedPosition = -1;
	/**
	 * Bottom edge of the drawn pinned row in view coordinates; it is 0 whenever nothing is drawn,
	 * so then no touch is taken.
	 */
	private int mPinnedBottom;
	private boolean mTouchOnPinned;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Reset so the first draw with a new adapter binds its row even when the section position
		// matches the old one.
		mPinned = null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mPinnedBottom = 0;
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = first;
		while (section >= 0 && !adapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		if (section < 0) {
			return;
		}
		if (section != mPinnedPosition) {
			mPinned = adapter.getView(section, mPinned, this);
			mPinned.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinned.layout(0, 0, mPinned.getMeasuredWidth(), mPinned.getMeasuredHeight());
			mPinnedPosition = section;
		}
		int offset = 0;
		// Starts at child 1 because child 0 sits at the top edge where the pinned row is drawn,
		// and only the first following section counts. With top padding 0, pinned height 40 and
		// the next section's top at 25, offset is min(0, 25 - 40) = -15, so the pinned row is
		// pushed up 15 pixels.
		for (int i = 1; i < getChildCount(); i++) {
			if (adapter.isItemViewTypePinned(adapter.getItemViewType(first + i))) {
				offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - mPinned.getHeight());
				break;
			}
		}
		mPinnedBottom = getPaddingTop() + offset + mPinned.getHeight();
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinned.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// the pinned section covers the rows under it: a gesture begun on it is not theirs
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchOnPinned = ev.getY() < mPinnedBottom;
		}
		return mTouchOnPinned || super.dispatchTouchEvent(ev);
	}
}
