package com.seldedex.search.core.search_history;

import android.os.Looper;
import android.view.KeyEvent;

/**
 * Runs on its own thread and dispatches one Enter key-down to the activity. No key-up is sent.
 */
final class EnterKeyRunnable implements Runnable {
    final EnterKeyDialogListener clickListener;

    EnterKeyRunnable(EnterKeyDialogListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        try {
            // A new thread has no looper, so prepare must come before loop.
            Looper.prepare();
            clickListener.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            Thread.sleep(100);
            Looper.loop();
        } catch (InterruptedException e) {
            new StringBuilder("=> ").append(e.toString());
        }
    }
}
