/*
 * Shows the EULA page in a WebView and logs a DocView analytics event with docType EULA each time
 * the activity is created. onCreate configures the WebView and posts EulaLoadRunnable, which reads
 * the webView field to load the URL from the eula_url string. Links tapped in the page do not load
 * in the view itself: EulaWebViewClient hands web links to an external viewer and mailto links to
 * a send intent.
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
 * Displays the EULA in a web view.
 */
public class EulaActivity extends Activity {
    /**
     * Assigned in onCreate and read by EulaLoadRunnable and onKeyDown, so both rely on onCreate
     * having run.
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
        setContentView(R.layout.activity_eula);
        webView = (WebView) findViewById(R.id.webview_eula);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new EulaWebViewClient());
        // Posting defers the load to the view's message queue instead of loading inline during
        // onCreate.
        webView.post(new EulaLoadRunnable(this));

        HashMap<String, String> params = new HashMap<>();
        params.put("docType", "EULA");
        analyticsTracker.logEvent(this, EventType.DocView, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent upIntent;
        switch (item.getItemId()) {
            case android.R.id.home:
                upIntent = new Intent(this, SettingsActivity.class);
                // CLEAR_TOP brings an existing SettingsActivity in the task to the front and
                // removes the activities above it, this one included.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first; only when there is none does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final class EulaWebViewClient extends WebViewClient {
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

            // Returning true for every URL, including schemes matched by neither branch, stops the
            // WebView from loading it itself.
            return true;
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
