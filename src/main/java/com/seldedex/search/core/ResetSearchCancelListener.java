/*
 * When the speech error dialog is cancelled, dismisses it, calls SearchActivity2.enableSpeechError
 * and resets the search box's clear icon alpha.
 */
package com.seldedex.search.core;

import android.content.DialogInterface;

// Handle dialog cancel
final class ResetSearchCancelListener implements android.content.DialogInterface.OnCancelListener {
  final SearchActivity2 activity;
  
  ResetSearchCancelListener(SearchActivity2 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    // The same three steps, in the same order, as the back-key path in ResetSearchKeyListener.
    this.activity.speechErrorDialog.dismiss();
    SearchActivity2.enableSpeechError(activity);
    this.activity.searchBox.resetClearIconAlpha();
  }
}
