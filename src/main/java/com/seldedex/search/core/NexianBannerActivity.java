/*
 * Shows a full-screen WebView for an http or https URI passed as intent data, with JavaScript and
 * DOM storage on and wide-viewport scaling. Back steps back through the page history before
 * leaving. Both the activity and NexianBannerKeyListener, attached to the WebView, handle it.
 */
package com.seldedex.search.core;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class NexianBannerActivity extends Activity {
	private static final String TAG = NexianBannerActivity.class.getSimpleName();
	private static boolean urlLoaded = false;
	private WebView		webView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nexian_banner);
		webView = (WebView) findViewById(R.id.webview_nexian);
		WebSettings settings 	= webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Overview mode together with a wide viewport zooms out so that the page's full width fits
		// the screen.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		
		webView.setOnKeyListener(new NexianBannerKeyListener(this));
		
		Uri uri = getIntent().getData();

		// No data, or any other scheme such as file:, leaves the WebView empty.
		if (uri != null && isWebUri(uri)) {
			webView.loadUrl(uri.toString());
			urlLoaded = true;
		}
		
	}

	/**
	 * Matches the scheme ignoring case, so HTTPS passes. A URI without a scheme gives null, which
	 * equalsIgnoreCase treats as no match.
	 */
	private static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When there is no page history, the default back behaviour finishes the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Back steps back through WebView history on ACTION_DOWN when history exists, and the key is
	 * consumed. Other keys keep their normal action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) &&
				webView.canGoBack()) {
		    webView.goBack ();
		    return true;
		}
		return super.onKeyDown (keyCode, event);
	}
}
