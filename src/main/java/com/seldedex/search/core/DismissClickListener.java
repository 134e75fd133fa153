/*
 * A dialog button listener whose click only dismisses its dialog, with no logging and no state
 * change.
 */
package com.seldedex.search.core;

import android.content.DialogInterface;

// Dismiss the dialog
final class DismissClickListener implements android.content.DialogInterface.OnClickListener {
  final SearchActivity2 activity;
  
  DismissClickListener(SearchActivity2 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
