package com.quavalor.offer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * A Button that draws its left drawable and its text together in the middle (it lays them out from
 * the left and shifts them).
 */
public class DrawableCenterButton extends Button {
	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Left gravity makes the text start right after the drawable, and onDraw then shifts both
		// together.
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float width = getPaint().measureText(getText().toString()) + left.getIntrinsicWidth()
					+ getCompoundDrawablePadding();
			canvas.save();
			// The shift is half the free width inside the padding. For example, a 200 px inner
			// width with 120 px of content moves it 40 px right.
			canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2, 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
