/*
 * Displays the page named by the url extra in a WebView filling the Activity, with JavaScript on;
 * app-scheme links leave for other apps, everything else loads in place.
 */
package com.zaldetec.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DBTWxPay extends Activity {		//网页支付(微信H5支付,汇付宝)
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {		//微信,支付宝链接交给其应用
				if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {		//没有安装该应用
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
