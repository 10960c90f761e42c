package com.sky.widget.material.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb at the left (off) or right (on) end.
 */
public class MaterialSwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MaterialSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		paint.setColor(isChecked() ? 0xFF4CAF50 : 0xFFBDBDBD);
		// The track fills the middle half of the height, its ends rounded by h/4.
		canvas.drawRoundRect(new RectF(0, h / 4, w, h * 3 / 4), h / 4, h / 4, paint);
		paint.setColor(isChecked() ? 0xFF388E3C : 0xFFFAFAFA);
		// The thumb's radius is h/2, so it touches the end: h 40 and w 80 put its centre at x 20
		// off, 60 on.
		canvas.drawCircle(isChecked() ? w - r : r, r, r, paint);
	}
}
