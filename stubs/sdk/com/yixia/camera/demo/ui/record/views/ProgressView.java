package com.yixia.camera.demo.ui.record.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yixia.camera.model.MediaObject;

/**
 * Stand-in for the VCamera demo app's record progress bar: the recorded share of the time limit.
 */
public class ProgressView extends View {
	private final Paint paint = new Paint();
	private MediaObject mediaObject;
	private int maxDuration = 10000;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF1E88C8);
	}

	public void setMaxDuration(int max) {
		maxDuration = max;
	}

	public void setData(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mediaObject != null)
			canvas.drawRect(0, 0, getWidth() * Math.min(1f, mediaObject.getDuration() / (float) maxDuration), getHeight(), paint);
	}
}
