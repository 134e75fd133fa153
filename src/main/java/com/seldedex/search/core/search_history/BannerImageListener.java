/*
 * Shows or hides the search history banner and its divider according to whether Volley's image
 * request produced a bitmap.
 */
package com.seldedex.search.core.search_history;

import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

final class BannerImageListener implements ImageLoader.ImageListener {
    final SearchHistoryFragment fragment;

    BannerImageListener(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley's ImageLoader can call this first with isImmediate true and a null bitmap while
        // the image loads, which hides the banner, then again with the bitmap, which reveals it.
        if (response != null) {
            Bitmap bitmap = response.getBitmap();
            if (bitmap != null) {
                fragment.bannerLayout.setVisibility(View.VISIBLE);
                fragment.bannerDivider.setVisibility(View.VISIBLE);
            } else {
                fragment.bannerLayout.setVisibility(View.GONE);
                fragment.bannerDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
    }
}
