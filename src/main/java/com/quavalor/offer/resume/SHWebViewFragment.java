/*
 * Shows a web page in a fragment, taking both its title and its address from the host activity's
 * intent extras, with a back button that finishes the activity.
 */
package com.quavalor.offer.resume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;

/**
 * desc:网页（标题和地址来自 "title"、"url"）
 */
public class SHWebViewFragment extends BaseFragment {
	@ViewInit(id = R.id.webview)
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_webview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDetailTitlebar.setTitle(getActivity().getIntent().getStringExtra("title"));
		mDetailTitlebar.setLeftButton(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Lets the loaded pages run their scripts.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient set, links are followed inside this WebView instead of being
		// handed to another app.
		mWebView.setWebViewClient(new WebViewClient());
		// The address is read from the activity's intent, not from the fragment's arguments.
		mWebView.loadUrl(getActivity().getIntent().getStringExtra("url"));
	}
}
