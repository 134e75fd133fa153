/*
 * Loads the URL from the eula_url string resource into the activity's WebView; it must run after
 * EulaActivity.onCreate has assigned webView.
 */
package com.seldedex.search.core.settings;

import com.seldedex.search.core.R;

final class EulaLoadRunnable implements Runnable {
    final EulaActivity activity;

    EulaLoadRunnable(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.webView.loadUrl(activity.getString(R.string.eula_url));
    }
}
