/*
 * Handles a tap on a row's remove button: it hands the row position to the adapter's
 * itemRemoveListener and then logs a SearchHistoryUpdate event of type SEARCH_ITEM_CLEARED.
 */
package com.seldedex.search.core.search_history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.UpdateType;

import java.util.HashMap;
import java.util.Map;

final class RemoveHistoryClickListener implements View.OnClickListener {

	final SearchHistoryAdapter adapter;
	
	/**
	 * The position is fixed when getView binds the row, and getView creates a new listener on
	 * every bind, so it matches the row's current data.
	 */
	final int position;
	
	final ViewGroup viewGroup;
	
	RemoveHistoryClickListener(final SearchHistoryAdapter adapter, final int position, final ViewGroup viewGroup)
	{
		this.adapter = adapter;
		this.position = position;
		this.viewGroup = viewGroup;
	}
	@Override
	public final void onClick(View v) {
		// itemRemoveListener must be assigned on the adapter before any remove tap, because it is
		// called here with no null check.
		adapter.itemRemoveListener.onItemRemove(position);

		Context context = viewGroup.getContext();
		
		Map<String, String> updateEventProps = new HashMap<String, String>();
		updateEventProps.put("updateType", UpdateType.SEARCH_ITEM_CLEARED.toString());
		adapter.eventTracker.logEvent(context, EventType.SearchHistoryUpdate, updateEventProps);
	}
}
