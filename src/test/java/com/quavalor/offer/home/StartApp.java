/*
 * Runs the app against an OfferServer on loopback, prints the visible texts and hints of the first
 * screen, and saves that screen as target/start.png.
 */
package com.quavalor.offer.home;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.next.net.SHTask;
import com.quavalor.offer.server.OfferServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** The start command: the server stand-in on loopback, then the launcher activity; prints the first screen and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		OfferServer server = new OfferServer();
		// The server's address goes into the system property before the activity is built on the
		// next line, so it is already set while the activity is being set up.
		System.setProperty(SHTask.SERVER_PROPERTY, server.start(0));
		OfferMainActivity activity = Robolectric.setupActivity(OfferMainActivity.class);
		// Each of the 20 rounds runs the main-looper tasks due in the next 100 ms of looper time,
		// then sleeps 100 ms of real time so other threads can post their results for a later
		// round.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder shown = new StringBuilder();
		texts(root, shown);
		System.out.println("First screen: " + shown);
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
		server.stop();
	}

	/**
	 * Visits views depth first in child order and skips any view that is not shown or has no
	 * visible area, together with its subtree; a label "Go" followed by an empty field hinted
	 * "City" gives "[Go] [(City)] ".
	 */
	private static void texts(View view, StringBuilder shown) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			shown.append('[').append(((TextView) view).getText()).append("] ");
		} else if (view instanceof TextView && ((TextView) view).getHint() != null) {
			shown.append("[(").append(((TextView) view).getHint()).append(")] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
