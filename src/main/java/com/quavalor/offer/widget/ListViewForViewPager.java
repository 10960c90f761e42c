/*
 * Lets a ListView take over a touch only when a GestureDetector judges the scroll vertical,
 * combining that verdict with the ListView's own interception decision.
 */
package com.quavalor.offer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView meant to sit inside a ViewPager: it takes over a touch from its rows only for a
 * vertical scroll, as its gesture detector tells.
 */
public class ListViewForViewPager extends ListView {

	private GestureDetector mGestureDetector;  
    private View.OnTouchListener mGestureListener;

	public ListViewForViewPager(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        mGestureDetector = new GestureDetector(new YScrollDetector());
	}

	public ListViewForViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		 System.out.println("2");
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}

	public ListViewForViewPager(Context context) {  
        super(context);  
        System.out.println("1");
        mGestureDetector = new GestureDetector(new YScrollDetector());  
        setFadingEdgeLength(0);  
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector is fed first, on every intercepted event, so it tracks the whole gesture
		// from the down event; a down alone returns false here, so interception can only start on
		// a move.
		boolean vertical = mGestureDetector.onTouchEvent(ev);
		// Both must agree: the ListView must want the event, and the detector must judge it
		// vertical.
		return super.onInterceptTouchEvent(ev) && vertical;
	}
	
	
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {  
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
            // Ties count as vertical; e.g. dx 3 and dy 5 gives true, dx 6 and dy 2 gives false.
            if (Math.abs(distanceY) >= Math.abs(distanceX)) {  
            	 System.out.println("ts111sss");
                return true;  
            }  
            else
            {
            	System.out.println("ts22222sss");
            }
            return false;  
        }  
    }  
}
