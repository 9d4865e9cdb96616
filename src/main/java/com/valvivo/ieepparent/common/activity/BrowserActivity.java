/*
 * Full-screen in-app browser. It reuses BrowserFragment.setupWebView for settings and the JS
 * bridge, shows the page title in its navigation bar, and sends back presses through the page
 * history first. The id returned at setup is kept so that onDestroy can unregister the view from
 * WebViewUtil before destroying it.
 */
package com.valvivo.ieepparent.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.common.fragment.BrowserFragment;
import com.valvivo.ieepparent.util.WebViewUtil;

/**
 * 应用内浏览器，extra "url"为要打开的地址
 */
public class BrowserActivity extends BaseActivity {
	private WebView webView;
	private long webViewId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		final TextView tvTitle = (TextView) findViewById(R.id.navigation_title);
		ImageView ivLeft = (ImageView) findViewById(R.id.navigation_left_iv);
		webView = (WebView) findViewById(R.id.webview);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		webViewId = BrowserFragment.setupWebView(webView);
		// Set after setupWebView, which installs only a WebViewClient, so this chrome client is
		// not replaced.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tvTitle.setText(title);
			}
		});
		// Unlike BrowserFragment, this loads the URL as given, without passing it through
		// WebViewUtil.handleUrl.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Same order as BrowserFragment.onDestroyView: unregister, then destroy the view, then
		// call the superclass.
		WebViewUtil.getInstance().unRegistWebview(webViewId);
		webView.destroy();
		super.onDestroy();
	}
}
