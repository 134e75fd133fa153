package com.seldedex.search.core.search_history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.PopulationSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles a tap on the add button of a history item: passes the position to the
 * adapter's click listener and logs that the search box was populated.
 */
final class AddHistoryClickListener implements View.OnClickListener {

	final SearchHistoryAdapter adapter;
	
	final int position;
	
	final ViewGroup viewGroup;
	
	AddHistoryClickListener(final SearchHistoryAdapter adapter, final int position, final ViewGroup viewGroup)
	{
		this.adapter = adapter;
		this.position = position;
		this.viewGroup = viewGroup;
	}
	
	@Override
	public final void onClick(View v) {
		// position is the one captured when the row was bound.
		adapter.itemClickListener.onItemAdd(position);
		 
		Context context = viewGroup.getContext();
		
		Map<String, String> searchEventProps = new HashMap<String, String>();
		searchEventProps.put("populationSource", PopulationSource.SEARCH_HISTORY_ITEM.toString());
		
		// eventTracker must be set on the adapter. Otherwise this throws after the callback has
		// already run.
		adapter.eventTracker.logEvent(context, EventType.SearchBoxPopulated, searchEventProps);
	}
}
