/*
 * Dialog button handler whose only action is dismissing the dialog that was clicked, leaving
 * fragment state untouched.
 */
package com.seldedex.search.core.search_history;

import android.content.DialogInterface;

final class FragmentCancelDialogListener implements DialogInterface.OnClickListener {
    final SearchHistoryFragment fragment;

    FragmentCancelDialogListener(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
