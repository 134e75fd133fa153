/*
 * Used as the Cancel button of the connection error dialog: tapping it only dismisses the dialog.
 */
package com.seldedex.search.core.search_history;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final SearchHistoryAdapter adapter;
	
	DismissDialogListener(final SearchHistoryAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
