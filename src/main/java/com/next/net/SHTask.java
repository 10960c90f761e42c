package com.next.net;

import com.next.intf.ITaskListener;

import java.net.URI;

/**
 * A network task: its URL, its listener and, once done, the reply that SHAnalyzeFactory read.
 */
public abstract class SHTask {
	/** System property that points every request at another server: the URL keeps only its path. */
	public static final String SERVER_PROPERTY = "offer.server";

	/**
	 * Filled when the reply is read; null before that.
	 */
	SHRespinfo mRespinfo;
	Object mResult;
	Object mExtra;
	protected String mUrl;
	protected ITaskListener mListener;

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setListener(ITaskListener listener) {
		mListener = listener;
	}

	public Object getResult() {
		return mResult;
	}

	public Object getExtra() {
		return mExtra;
	}

	public SHRespinfo getRespInfo() {
		return mRespinfo;
	}

	public abstract void start();

	/** The URL a request goes to: the server named by offer.server with the URL's own path, else the URL. */
	public static String toServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		// Used only when offer.server is set; a malformed url then throws
		// IllegalArgumentException.
		URI uri = URI.create(url);
		return server.replaceAll("/+$", "") + uri.getRawPath()
				+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
	}
}
