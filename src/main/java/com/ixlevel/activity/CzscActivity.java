/*
 * Opens the page given by the url extra inside a WebView, titled by the title extra. Links
 * followed inside the page stay in the same WebView. The back key first steps back through the
 * page history and only leaves the activity when there is no earlier page.
 */
package com.ixlevel.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

/**
 * 网页：在 WebView 中打开 url 传来的页面，标题为 title（用户协议、隐私政策等）。
 */
public class CzscActivity extends BaseActivity {

	private TextView titleText;
	private WebView webView;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_czsc);
	}

	@Override
	protected void initListeners() {
		titleText = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.wv_czsc);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
		titleText.setText(getIntent().getStringExtra("title"));
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// With no url extra nothing is loaded, and the WebView stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the in-page history first; for example, after following two links it takes
		// three presses to close the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
