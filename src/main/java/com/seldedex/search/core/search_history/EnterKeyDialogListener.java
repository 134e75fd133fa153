/*
 * Dialog button handler that closes the dialog and then starts a new thread running
 * EnterKeyRunnable, which reads this listener's activity to deliver an Enter key-down.
 */
package com.seldedex.search.core.search_history;

import android.app.Activity;
import android.content.DialogInterface;

final class EnterKeyDialogListener implements DialogInterface.OnClickListener {

        final SearchHistoryFragment fragment;
    /**
     * Read by EnterKeyRunnable to post and dispatch the key event on the UI thread.
     */
    final Activity activity;

    EnterKeyDialogListener(SearchHistoryFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // send an enter key event to the activity from a background thread
        new Thread(new EnterKeyRunnable(this)).start();
    }
}
