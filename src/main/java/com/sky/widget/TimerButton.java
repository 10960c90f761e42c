package com.sky.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that, once started, counts down a minute on its face and stays disabled until the end.
 */
public class TimerButton extends Button {
	private static final int SECONDS = 60;

	public TimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		// Kept so the face can be restored when the count ends.
		final CharSequence text = getText();
		setEnabled(false);
		new CountDownTimer(SECONDS * 1000L, 1000) {
			@Override
			public void onTick(long left) {
				// Rounds up, so 59400 ms left shows 60 and 1 ms shows 1.
				setText((left + 999) / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				setText(text);
				setEnabled(true);
			}
		}.start();
	}
}
