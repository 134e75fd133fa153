/*
 * Shows a results page from an http or https intent URI in a WebView. Links on the same host stay
 * in the view, and links to other hosts go to outside apps. When back runs out of history, it
 * stores isReturnFromSerp as true and sets RESULT_OK for the caller. onDestroy tears the WebView
 * down.
 */
package com.seldedex.search.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldedex.search.core.settings2.AppPreferences;

public class SerpActivity extends Activity {

	private WebView	webView;

	private static final String	TAG				= SerpActivity.class.getSimpleName();
	private static boolean pageLoaded = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_serp);
		
		webView = (WebView) findViewById(R.id.webview_serp);
		WebSettings settings 	= webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		
		Uri uri = getIntent().getData();

		// No data, or a scheme other than http or https, leaves the WebView empty and sets no
		// client.
		if (uri != null && isWebUri(uri)) {
			// The host of this first URI is fixed for the client's lifetime, and every later link
			// is compared with it.
			webView.setWebViewClient(new SerpWebViewClient(uri.getHost()));
			webView.loadUrl(uri.toString());
			pageLoaded = true;
		}
	}

	private static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loading is stopped and the view paused before destroy, and the field is nulled so that
		// nothing uses a destroyed WebView.
		if (webView != null) {
			webView.stopLoading();
			webView.onPause();
			webView.clearHistory();
			webView.removeAllViews();
			webView.destroyDrawingCache();
			webView.destroy();
			webView = null;
		}
	}
    
    @Override
    public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
	        SharedPreferences.Editor editor = AppPreferences.getPrefs(this.getApplicationContext()).edit();
	        // commit writes synchronously, so the flag is saved before the activity finishes.
	        editor.putBoolean("isReturnFromSerp", true).commit();
	        // setResult must come before super.onBackPressed, which finishes the activity; a
	        // result set after that point does not reach the caller.
	        setResult(Activity.RESULT_OK);
			super.onBackPressed();
			
		}
    	
    }

	// Keeps links on the same host inside the WebView and hands all others to an external app.
	private final class SerpWebViewClient extends WebViewClient {
		private String	host;
		public SerpWebViewClient(String host) {
			this.host= host;
		}
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// An exact, case-sensitive host match: for example, m.example.com differs from
			// example.com, so subdomain links open outside.
			if (uri.getHost() != null && uri.getHost().equals(this.host)) {
				view.loadUrl(url);
			}
			else {
				// ACTION_VIEW lets the system choose an app for the link, such as a browser.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					// No installed app takes the link, so the page stays as it is.
				}
			}
			// It always returns true, so the WebView never loads the URL by itself. Same-host
			// links load through the explicit loadUrl call above.
			return true;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};

}
