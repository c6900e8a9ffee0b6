/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled. The page's
 * title goes into the title view, and Back steps through the WebView history before closing the
 * activity.
 */
package com.drasarel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drasarel.sdk.R;

/**
 * 内置浏览器：打开 extra "url" 指向的网页，页内跳转仍在本界面
 */
public class BrowserActivity extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drasarel_activity_browser);
		final TextView title = (TextView) findViewById(R.id.title);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing
		// links to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String text) {
				title.setText(text);
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without the extra, the WebView stays empty.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
