/*
 * Loads the privacy policy into a WebView and records a DocView analytics event with docType
 * PRIVACY on every creation. The webView field is set up in onCreate, then
 * PrivacyPolicyLoadRunnable, posted to the view, loads the privacy_policy_url string into it.
 * PrivacyPolicyWebViewClient keeps tapped links out of the view, opening web links externally and
 * turning mailto links into a send intent.
 */
package com.seldedex.search.core.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldedex.android.support.event.EventType;
import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;

import java.util.HashMap;

/**
 * Displays the privacy policy in a web view.
 */
public class PrivacyPolicyActivity extends Activity {
    /**
     * Set in onCreate; PrivacyPolicyLoadRunnable and onKeyDown both dereference it, so they depend
     * on onCreate completing first.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsLogger analyticsTracker = AnalyticsLogger.getInstance(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        setContentView(R.layout.activity_privacy_policy);

        webView = (WebView) findViewById(R.id.webview_privacy_policy);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PrivacyPolicyWebViewClient());
        // The runnable goes onto the view's queue, so the URL is loaded after onCreate finishes
        // rather than during it.
        webView.post(new PrivacyPolicyLoadRunnable(this));

        HashMap<String, String> params = new HashMap<>();
        params.put("docType", "PRIVACY");
        analyticsTracker.logEvent(this, EventType.DocView, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent upIntent;
        switch (item.getItemId()) {
            case android.R.id.home:
                upIntent = new Intent(this, SettingsActivity.class);
                // With CLEAR_TOP, an existing SettingsActivity in this task is brought forward and
                // every activity above it, including this screen, is finished.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press first goes back one page in the WebView; when its history is empty the
        // press falls through to the default, which closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final class PrivacyPolicyWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("http") || url.startsWith("https")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

            } else if (url.startsWith("mailto:")) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("application/octet-stream");

                String mailto = getResources().getString(R.string.mailto);
                String[] separated = url.split(":");
                mailto = ((separated != null) && (separated.length > 1)) ? separated[1] : mailto;

                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailto});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
                startActivity(emailIntent);
            }

            // Always true, so the WebView does not load the tapped URL itself, whichever branch
            // ran.
            return true;
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
