/*
 * Shows a single web page in a ProgressWebView built in code. JavaScript and DOM storage are on,
 * every link loads in the same view, and the back key walks back through the page history before
 * it leaves the screen. onDestroy frees the view, and the base class hooks are empty.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.component.ProgressWebView;
import com.brilavel.smartknorns.event.XmppConnectionEvent;

/**
 * Shows the web page given as the "url" extra (agreement, about, shop, messages...).
 */
public class WebActivity extends RootActivity {

	protected ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new ProgressWebView(this);
		setContentView(webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Links open inside this screen
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps all navigation inside this view.
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		// With no "url" extra the view stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when there is history; otherwise the base class handles back and the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void initHongMiHeader() {
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}

	@Override
	public void doReceive(Intent intent) {
	}
}
