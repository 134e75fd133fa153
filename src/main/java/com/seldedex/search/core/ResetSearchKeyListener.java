/*
 * Key listener for the speech error dialog. The back key runs the dismiss and reset steps and is
 * consumed, while other keys are passed on.
 */
package com.seldedex.search.core;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Handle reset and dismiss button key
final class ResetSearchKeyListener implements android.content.DialogInterface.OnKeyListener {
  final SearchActivity2 activity;
  
  ResetSearchKeyListener(SearchActivity2 activity) {
    this.activity = activity;
  }
  
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // There is no check on the event's action, so the steps run for both the down and the up event
    // of one back press, and both are consumed.
    boolean returnValue = true;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.activity.speechErrorDialog.dismiss();
      SearchActivity2.enableSpeechError(activity);
      this.activity.searchBox.resetClearIconAlpha();
    }
    else {
      returnValue = false;
    }
    
    return returnValue;
  }
}
