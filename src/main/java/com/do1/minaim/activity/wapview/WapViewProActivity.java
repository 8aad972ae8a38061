package com.do1.minaim.activity.wapview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.parent.BaseActivity;

/**
 * 通用网页：显示extra url的页面，标题为extra title
 */
public class WapViewProActivity extends BaseActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wap_view);
		aq = new AQuery(this);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		setHeadView(findViewById(R.id.headLayout), R.drawable.btn_back, "", title == null ? "" : title, 0, "", null, null);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				aq.id(R.id.progressLayout).visible();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				aq.id(R.id.progressLayout).gone();
			}
		});
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 定位结果交给页面脚本
	 */
	public void callBack(double longitude, double latitude) {
		webView.loadUrl("javascript:callBack(" + longitude + "," + latitude + ")");
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
