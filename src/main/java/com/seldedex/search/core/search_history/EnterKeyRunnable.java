package com.seldedex.search.core.search_history;

import android.view.KeyEvent;

/**
 * Runs on its own thread and has the UI thread dispatch one Enter key-down to the activity. No
 * key-up is sent.
 */
final class EnterKeyRunnable implements Runnable {
    final EnterKeyDialogListener clickListener;

    EnterKeyRunnable(EnterKeyDialogListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        try {
            // The activity's views take the key on the UI thread, and this thread ends after the sleep.
            clickListener.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clickListener.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                }
            });
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
    }
}
