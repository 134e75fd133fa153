/*
 * Puts the first element of a list into the activity's search box, moves the caret to the end of
 * the text and focuses the box. When the cards feature is off and the activity's keyboardShown
 * flag is clear, it asks for the soft keyboard and stores whether that request was taken.
 */
package com.seldedex.search.core;

import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import com.seldedex.search.core.settings2.FeatureConfig;

// Put the first item into the search box and focus it
final class FocusSearchRunnable implements java.lang.Runnable {
  final SearchActivity2 activity;
  final ArrayList items;
  
  FocusSearchRunnable(SearchActivity2 activity, ArrayList items) {
    this.activity = activity;
    this.items = items;
  }
  
  @Override
  public final void run() {
    // items must hold at least one element, or get(0) throws IndexOutOfBoundsException. That
    // element must be a CharSequence.
    this.activity.searchBox.setText((CharSequence) items.get(0));
    // Setting the selection at the text length puts the caret after the last character; for
    // example, "cats" gives position 4.
    this.activity.searchBox.setSelection(this.activity.searchBox.getText().length());
    this.activity.searchBox.requestFocus();
    if (!(FeatureConfig.getInstance().isCardsEnabled())) {
      FeatureConfig.getInstance().shouldUseAdCard();
      if (!(this.activity.keyboardShown)) {
        // showSoftInput returns false when the request is not taken, so the flag stays clear and a
        // later run asks again.
        this.activity.keyboardShown = this.activity
                                          .inputMethodManager.showSoftInput(this.activity
                                                            .searchBox, InputMethodManager
                                                            .SHOW_IMPLICIT);
      }
    }
  }
}
