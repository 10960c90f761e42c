/*
 * Builds a form-encoded POST from its arguments plus the user's identication, then on a new thread
 * either takes a stored reply (PERSISTENT) or asks the server, and reads the bytes with
 * SHAnalyzeFactory. The listener is then called on the main thread. A reply read with code 0 is
 * stored for next time when caching is on, so later identical requests never reach the server.
 */
package com.next.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.next.app.StandardApplication;
import com.next.log.SHLOG;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts its arguments, form-encoded, with the user's identification on a background thread, reads
 * the reply with SHAnalyzeFactory and calls its listener on the main thread: onTaskFinished for
 * code 0, else onTaskFailed (a positive code such as 201 is an answer the screen handles there).
 */
public class SHPostTaskM extends SHTask {
	/**
	 * SharedPreferences file holding the stored replies, each under its URL plus encoded body.
	 */
	private static final String PREFS_CACHE = "sh_task_cache";
	/**
	 * Insertion order is kept, so the same arguments added in the same order give the same body
	 * and the same cache key.
	 */
	private final Map<String, Object> mTaskArgs = new LinkedHashMap<String, Object>();
	private SHCacheType mCacheType = SHCacheType.NONE;

	public Map<String, Object> getTaskArgs() {
		return mTaskArgs;
	}

	public void setChacheType(SHCacheType type) {
		mCacheType = type;
	}

	@Override
	public void start() {
		// Encoded on the caller's thread, so arguments changed after start() do not reach this
		// request.
		final String body = encode();
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				SharedPreferences cache = StandardApplication.getInstance()
						.getSharedPreferences(PREFS_CACHE, Context.MODE_PRIVATE);
				// The body carries the identication, so a stored reply is only reused for the same
				// session and login.
				String key = mUrl + "?" + body;
				String cached = mCacheType == SHCacheType.PERSISTENT ? cache.getString(key, null) : null;
				if (cached != null) {
					data = cached.getBytes();
				} else {
					// post gives null on any failure, which is handed to analyze like any reply.
					data = post(body);
				}
				try {
					SHAnalyzeFactory.analyze(SHPostTaskM.this, data);
				} catch (Exception e) {
					// Any exception while reading becomes code -100001, so finish calls
					// onTaskFailed.
					mRespinfo = new SHRespinfo();
					mRespinfo.mResultCode = -100001;
					mRespinfo.mMessage = "数据不合规范";
				}
				if (cached == null && mCacheType == SHCacheType.PERSISTENT && mRespinfo.getCode() == 0) {
					// commit() writes synchronously, here on the background thread.
					cache.edit().putString(key, new String(data)).commit();
				}
				// Posting to the main looper keeps all listener calls on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}).start();
	}

	private void finish() {
		if (mListener == null) {
			return;
		}
		if (mRespinfo.getCode() == 0) {
			try {
				// An exception thrown by the listener is only logged, so a bad reply cannot crash
				// the app from here.
				mListener.onTaskFinished(this);
			} catch (Exception e) {
				SHLOG.e("SHPostTaskM", "onTaskFinished", e);
			}
		} else {
			mListener.onTaskFailed(this);
		}
	}

	private String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			Map<String, Object> all = new LinkedHashMap<String, Object>(mTaskArgs);
			// Added after the arguments; an argument already named identication is overwritten in
			// its own position. Example: {a=1, b="x y"} gives "a=1&b=x+y&identication=…".
			all.put("identication", SHIdentication.getIdentication().toString());
			for (Map.Entry<String, Object> e : all.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			SHLOG.e("SHPostTaskM", "encode", e);
		}
		return sb.toString();
	}

	private byte[] post(String body) {
		try {
			SHLOG.d("HTTP-->>", mUrl + " " + body);
			HttpURLConnection conn = (HttpURLConnection) new URL(toServer(mUrl)).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// From code 400 up the error body is read, so the server's message still reaches
			// analyze; getErrorStream may give null, which the loop checks.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			conn.disconnect();
			return bytes.toByteArray();
		} catch (Exception e) {
			SHLOG.e("SHPostTaskM", mUrl, e);
			return null;
		}
	}
}
