/*
 * Runs when a history row is tapped. It takes the term from the row's title text, logs a
 * SearchStep funnel event with source SEARCH_HISTORY, and stamps that term's date_time with the
 * current time so it becomes the newest entry. With no connection it shows a Retry/Cancel error
 * dialog. Otherwise it starts SerpActivity with the search URL plus the encoded term.
 */
package com.seldedex.search.core.search_history;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.FunnelStepType;
import com.seldedex.android.support.event.SearchInputSource;
import com.seldedex.search.core.R;
import com.seldedex.search.core.SerpActivity;
import com.seldedex.search.core.util.NetworkUtils2;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class SearchHistoryItemClickListener implements View.OnClickListener {

	final SearchHistoryAdapter adapter;
	
	final SearchHistoryAdapter.ViewHolder holder;
	
	final ViewGroup viewGroup;
	
	SearchHistoryItemClickListener(final SearchHistoryAdapter adapter, final SearchHistoryAdapter.ViewHolder holder
			, final ViewGroup viewGroup)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.viewGroup = viewGroup;
	}
	@Override
	public final void onClick(View v) {
		// This sets the static context that SearchHistoryDatabase needs before updateRows can open
		// the database.
		new SearchHistoryDatabase(adapter.context);
		// The term is read from the view at tap time, so it is whatever text the row shows, not a
		// stored position.
		String searchTerm = holder.titleView.getText().toString();
		
		// Log tap event of search history item		
		Map<String, String> eventProperties = new HashMap<String, String>();
		eventProperties.put("funnelId", adapter.funnelId);
        eventProperties.put("funnelStep", FunnelStepType.SEARCH_TRIGGER.toString());
        eventProperties.put("searchInputSource", SearchInputSource.SEARCH_HISTORY.toString());
        adapter.eventTracker.logEvent(adapter.context, EventType.SearchStep, eventProperties);
        
        ContentValues searchValues = new ContentValues();
		searchValues.put("date_time", SearchHistoryDatabase.formatDate(new Date()));
		// Only an existing row with this exact term is touched, and a term with no row updates
		// nothing. The timestamp changes even when the device turns out to be offline below.
		SearchHistoryDatabase.updateRows("search_history", searchValues,
				"search_txt = ?", new String[] { searchTerm });
		
		if(! NetworkUtils2.isConnected(viewGroup.getContext()))
		{
			
			Context context = viewGroup.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
					context, android.R.style.Theme_Holo_Dialog));

			builder.setIcon(android.R.drawable.ic_dialog_alert);
			String errorHeading = context.getResources().getString(
					R.string.msg_internet_connection_error_alert);
			builder.setTitle(errorHeading);
			
			// Retry dismisses the dialog only once a connection exists, and Cancel just dismisses
			// it.
			builder.setMessage(context.getResources().getString(R.string.msg_internet_connection_error))
			.setPositiveButton(context.getResources().getString(R.string.retry), new RetryDialogListener(adapter, context))
			.setNegativeButton(context.getResources().getString(R.string.cancel), new DismissDialogListener(adapter));

			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		else
		{
			// Open the search results for the tapped term
			Uri actualSearchUri = Uri.parse(adapter.searchUrl + Uri.encode(searchTerm));
			// The term is appended encoded, as on every other search path.
			Intent serpIntent = new Intent(adapter.context, SerpActivity.class);
			// adapter.context is the Activity the fragment passed in, which is why startActivity
			// works here without a new-task flag.
			serpIntent.setData(actualSearchUri);
			adapter.context.startActivity(serpIntent);
		}
		
	}
}
