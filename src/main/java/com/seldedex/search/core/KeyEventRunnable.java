package com.seldedex.search.core;

import android.os.Looper;
import android.view.KeyEvent;

final class KeyEventRunnable implements java.lang.Runnable {
  final DismissRestartClickListener parent;
  
  KeyEventRunnable(DismissRestartClickListener parent1) {
    this.parent = parent1;
  }
  
  @Override
  public final void run() {
    try {
      // Looper.prepare lets this thread loop. Looper.loop then blocks, so the thread outlives the
      // dispatch.
      Looper.prepare();
      // Only a down event for Enter is sent, never the matching up.
      final KeyEvent enterKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, 
          KeyEvent.KEYCODE_ENTER);
      this.parent.activity.dispatchKeyEvent(enterKeyEvent);
      Thread.sleep(100);
      Looper.loop();
    }
    catch (InterruptedException exception) {
      new StringBuilder("=> ").append(exception.toString());
    }
  }
}
