/*
 * On each global layout pass, decides whether the soft keyboard is open from the height gap
 * between the root view and the activity's root frame. It keeps the activity's keyboardShown flag
 * in step with that.
 */
package com.seldedex.search.core;

import android.view.View;
import android.view.ViewTreeObserver;

// Check for soft keyboard visibility
final class KeyboardVisibilityListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
  final SearchActivity2 activity;
  
  KeyboardVisibilityListener(SearchActivity2 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onGlobalLayout() {
    int diff;
    // Example: a root of 1920 pixels and a frame of 1100 give a gap of 820, which is over 200, so
    // the keyboard counts as open.
    if ((diff = this.activity.rootFrameLayout.getRootView().getHeight() 
                   - this.activity.rootFrameLayout.getHeight()) > 200) {
      // A large gap sets the flag only while the history view is visible. Otherwise the flag is
      // left unchanged.
      if (this.activity.searchHistoryFragment == null || 
          this.activity.searchHistoryFragment.getView() == null || 
          this.activity.searchHistoryFragment.getView().getVisibility() != View.VISIBLE) {
        return;
      }
      
      this.activity.keyboardShown = true;
    }
    else if (this.activity.keyboardShown && this.activity.query.length() == 0) {
      this.activity.keyboardShown = false;
    }
  }
}
