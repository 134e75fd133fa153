/*
 * Key listener on the banner WebView. On a back key down it goes back in page history, or, when
 * there is none, navigates up to SearchActivity2.
 */
package com.seldedex.search.core;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

final class NexianBannerKeyListener implements View.OnKeyListener {
  final NexianBannerActivity activity;
  NexianBannerKeyListener(final NexianBannerActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent event) {
    // Up events are left unhandled, so each press is acted on once.
    if (event.getAction() != KeyEvent.ACTION_DOWN) {
      return false;
    }
      
      // The listener must be attached to a WebView; any other view type throws ClassCastException.
      WebView webView = (WebView) view;
      switch(keyCode) {
      case KeyEvent.KEYCODE_BACK: 
          if(webView.canGoBack()) {
              webView.goBack();
              return true;
          }
        activity.navigateUpToFromChild(activity, new Intent(activity, SearchActivity2.class));
        // After navigating up it still returns false, so the key also reaches the other handlers.
        break;
      default:
        break;
      }

    return false;
  }
}
