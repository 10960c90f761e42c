// Stand-in for the Baidu map SDK's MapView (the SDK can't be had here): a plain map face that
// marks one point at its centre with the point's name and coordinates; no tiles, no gestures.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String title;
	private double lat, lng;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Centres the map on the point and marks it. */
	public void showPoint(double lat, double lng, String title) {
		this.lat = lat;
		this.lng = lng;
		this.title = title;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
		if (title == null) {
			return;
		}
		float x = getWidth() / 2f, y = getHeight() / 2f;
		paint.setColor(Color.rgb(0xD0, 0x02, 0x1B));
		canvas.drawCircle(x, y, 12, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(36);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, x, y - 30, paint);
		canvas.drawText(String.format("%.5f, %.5f", lat, lng), x, y + 56, paint);
	}
}
