/*
 * Wipes the whole search history when the footer row is tapped: it deletes every row of the table,
 * empties the adapter, removes the footer, collapses the list and logs a SearchHistoryUpdate event
 * of type SEARCH_HISTORY_CLEARED.
 */
package com.seldedex.search.core.search_history;

import android.view.View;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.UpdateType;
import com.seldedex.search.core.util.ListViewHelper;

import java.util.HashMap;
import java.util.Map;

final class ClearFooterClickListener implements View.OnClickListener {

	final SearchHistoryFragment fragment;
	
	ClearFooterClickListener(final SearchHistoryFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View v) {
		// Constructing SearchHistoryDatabase sets the shared static context that the database
		// opens with, so this must come before deleteRows.
		new SearchHistoryDatabase(fragment.getActivity());
		
		SearchHistoryDatabase.deleteRows(SearchHistoryStore.tableName, null, null);
		fragment.historyAdapter.clear();
		fragment.historyListView.removeFooterView(fragment.clearFooterView);
		
		fragment.historyAdapter.notifyDataSetChanged();
		
		// Resetting the flag lets the fragment's footer logic add the footer again once new terms
		// exist.
		fragment.footerAdded = false;
		ListViewHelper.collapseListView(fragment.historyListView);
		
		Map<String, String> updateEventProps = new HashMap<String, String>();
		updateEventProps.put("updateType", UpdateType.SEARCH_HISTORY_CLEARED.toString());
		SearchHistoryFragment.eventTracker.logEvent(fragment.getActivity(), EventType.SearchHistoryUpdate, updateEventProps);
	}
}
