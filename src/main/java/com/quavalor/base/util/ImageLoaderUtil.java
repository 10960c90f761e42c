/*
 * Sets a picture on an ImageView, answering from memory when it can, else fetching on the pool.
 * The view's tag records the URL it last asked for; a download whose URL no longer matches is
 * cached but not shown.
 */
package com.quavalor.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.next.log.SHLOG;
import com.next.net.SHTask;
import com.quavalor.offer.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from URLs: fetched on background threads, kept in a small memory cache, set on the
 * main thread unless the view has since been given another URL.
 */
public class ImageLoaderUtil {
	/**
	 * At most three downloads run at once; the rest wait in the queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/**
	 * Sizes are counted per entry, so up to 40 bitmaps whatever their size.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(40);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void displayImage(final String url, final ImageView view) {
		// Set before the empty check, so an older pending download cannot fill a view since
		// cleared.
		view.setTag(R.id.iv_image, url);
		if (CommonUtil.isEmpty(url)) {
			view.setImageDrawable(null);
			return;
		}
		Bitmap cached = CACHE.get(url);
		// Null clears a reused view's old picture while the new one loads.
		view.setImageBitmap(cached);
		if (cached != null) {
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							CACHE.put(url, bitmap);
							if (url.equals(view.getTag(R.id.iv_image))) {
								view.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SHTask.toServer(url)).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			SHLOG.e("ImageLoaderUtil", url, e);
			// A failed load is not cached, so the next display tries again.
			return null;
		}
	}
}
