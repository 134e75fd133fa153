package com.seldedex.search.core;

import android.content.DialogInterface;

// Dismiss the dialog and send an Enter key press from a background thread
final class DismissRestartClickListener implements android.content.DialogInterface.OnClickListener {
  final SearchActivity2 activity;
  
  DismissRestartClickListener(SearchActivity2 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // Each click starts a new thread, which is neither kept nor joined.
    new Thread(new KeyEventRunnable(this)).start();
  }
}
