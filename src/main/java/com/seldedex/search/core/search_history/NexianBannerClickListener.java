/*
 * Opens the banner's target URL in NexianBannerActivity when the banner is tapped, first checking
 * connectivity and logging a card-tap analytics event.
 */
package com.seldedex.search.core.search_history;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.seldedex.android.support.event.EventType;
import com.seldedex.search.core.NexianBannerActivity;
import com.seldedex.search.core.util.NetworkUtils2;

import java.util.HashMap;

final class NexianBannerClickListener implements View.OnClickListener {
    final SearchHistoryFragment fragment;
    final Activity activity;
    final String url;

    NexianBannerClickListener(SearchHistoryFragment fragment, Activity activity, String url) {
        this.fragment = fragment;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        // Offline taps show the fragment's connection error dialog and return early, so nothing is
        // logged and no activity starts.
        if (!NetworkUtils2.isOnline(activity)) {
            SearchHistoryFragment.showConnectionErrorDialog(fragment, activity);
            return;
        }

        Uri uri = Uri.parse(url);

        HashMap<String, String> param = new HashMap<String, String>();
        // The tap is logged as card AD_CARD at placement ordinal "0", both passed as strings,
        // before the activity is launched.
        param.put("cardName", "AD_CARD");
        param.put("cardPlacementOrdinal", "0");
        SearchHistoryFragment.eventTracker.logEvent(fragment.getActivity(), EventType.CardTapped, param);

        Intent intent = new Intent(activity, NexianBannerActivity.class);
        intent.setData(uri);

        fragment.startActivity(intent);
    }
}
