/*
 * Handles Retry on the connection error dialog: the dialog is dismissed only when
 * NetworkUtils2.isConnected reports a connection for the stored context.
 */
package com.seldedex.search.core.search_history;

import android.content.Context;
import android.content.DialogInterface;

import com.seldedex.search.core.util.NetworkUtils2;

final class RetryDialogListener implements DialogInterface.OnClickListener {

	final SearchHistoryAdapter adapter;

	final Context context;
	
	RetryDialogListener(final SearchHistoryAdapter adapter, final Context context) {
		this.adapter = adapter;
		this.context = context;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if(NetworkUtils2.isConnected(context))
		{
			dialog.dismiss();
		}	
	}
}
