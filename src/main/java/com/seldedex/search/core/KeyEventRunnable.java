package com.seldedex.search.core;

import android.view.KeyEvent;

final class KeyEventRunnable implements java.lang.Runnable {
  final DismissRestartClickListener parent;
  
  KeyEventRunnable(DismissRestartClickListener parent) {
    this.parent = parent;
  }
  
  @Override
  public final void run() {
    try {
      // Only a down event for Enter is sent, never the matching up. The activity's views take it
      // on the UI thread, and this thread ends after the sleep.
      final KeyEvent enterKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, 
          KeyEvent.KEYCODE_ENTER);
      this.parent.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          KeyEventRunnable.this.parent.activity.dispatchKeyEvent(enterKeyEvent);
        }
      });
      Thread.sleep(100);
    }
    catch (InterruptedException exception) {
    }
  }
}
