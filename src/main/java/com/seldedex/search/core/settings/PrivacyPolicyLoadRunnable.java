/*
 * Points the activity's WebView at the privacy_policy_url string resource; it relies on
 * PrivacyPolicyActivity.onCreate having assigned webView beforehand.
 */
package com.seldedex.search.core.settings;

import com.seldedex.search.core.R;

final class PrivacyPolicyLoadRunnable implements Runnable {
    final PrivacyPolicyActivity activity;

    PrivacyPolicyLoadRunnable(PrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.webView.loadUrl(activity.getString(R.string.privacy_policy_url));
    }
}
