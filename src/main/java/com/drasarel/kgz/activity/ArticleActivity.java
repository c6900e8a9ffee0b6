/*
 * Displays a page in a WebView. A News extra is loaded from its URL, or, if it has none, from its
 * HTML content with CONST.HOST as the base. Without a News extra, the page URL comes from
 * PARAM_VALUE and the title from PARAM_OTHER. The submit button shows only on the "VIP会员" page; it
 * opens ResumeActivity with ApplyVIP set and closes this screen.
 */
package com.drasarel.kgz.activity;

import com.drasarel.kgz.util.CONST;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasarel.FinalView;
import com.drasarel.core.xutils.view.annotation.ViewInject;
import com.drasarel.core.xutils.view.annotation.event.OnClick;
import com.drasarel.kgz.R;
import com.drasarel.kgz.entity.News;
import com.drasarel.widget.ActionBar;

/**
 * 文章内容
 * */
public class ArticleActivity extends Activity {
	@ViewInject(R.id.top_bar)
	private ActionBar top_bar;
	@ViewInject(R.id.web_view)
	private WebView web_view;
	@ViewInject(R.id.submit)
	private View submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		FinalView.inject(this);
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				// Loading the URL in the same view and returning true keeps link navigation inside
				// this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		WebSettings webSettings = web_view.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		News mNews = (News) this.getIntent().getSerializableExtra("PARAM_KEY");
		if (mNews != null) {
			if (mNews.getUrl() != null) {
				web_view.loadUrl(mNews.getUrl());
			} else {
				// Relative links and resources in the HTML resolve against CONST.HOST.
				web_view.loadDataWithBaseURL(CONST.HOST, mNews.getContent(), "text/html", "utf-8", null);
			}
		} else {
			String title = this.getIntent().getStringExtra("PARAM_OTHER");
			web_view.loadUrl(this.getIntent().getStringExtra("PARAM_VALUE"));
			// The title is set only in this branch, so news pages keep the bar's default title.
			top_bar.setTitle(title);
			if ("VIP会员".equals(title)) {
				submit.setVisibility(View.VISIBLE);
			} else {
				submit.setVisibility(View.GONE);
			}
		}
	}

	@OnClick({ R.id.submit })
	public void onClick(View v) {
		Intent intent = new Intent(this, ResumeActivity.class);
		intent.putExtra("ApplyVIP", true);
		startActivity(intent);
		// Finishing removes this page from the back stack, so Back from ResumeActivity skips it.
		this.finish();
	}
}
