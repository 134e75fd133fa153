/*
 * Empties the search history when the row passed as footerView is tapped: it deletes every table
 * row, clears the adapter, removes that row from the list, collapses the list and logs a
 * SEARCH_HISTORY_CLEARED update event.
 */
package com.seldedex.search.core.search_history;

import android.view.View;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.UpdateType;
import com.seldedex.search.core.util.ListViewHelper;

import java.util.HashMap;
import java.util.Map;

final class ClearHistoryClickListener implements View.OnClickListener {

	final SearchHistoryFragment fragment;
	
	final View footerView;
	
	ClearHistoryClickListener(final SearchHistoryFragment fragment, final View footerView)
	{
		this.fragment = fragment;
		this.footerView = footerView;
	}

	@Override
	public final void onClick(View v) {
		// This sets the static context that SearchHistoryDatabase opens with, which deleteRows
		// needs.
		new SearchHistoryDatabase(fragment.getActivity());
		
		// A null where clause with no arguments deletes every row of the table.
		SearchHistoryDatabase.deleteRows(SearchHistoryStore.tableName, null, null);
		fragment.historyAdapter.clear();
		// footerView is the same row this listener is attached to, so the tapped row removes
		// itself.
		fragment.historyListView.removeFooterView(footerView);
		
		fragment.historyAdapter.notifyDataSetChanged();
		
		fragment.footerAdded = false;
		ListViewHelper.collapseListView(fragment.historyListView);

		Map<String, String> updateEventProps = new HashMap<String, String>();
		updateEventProps.put("updateType", UpdateType.SEARCH_HISTORY_CLEARED.toString());
		SearchHistoryFragment.eventTracker.logEvent(fragment.getActivity(), EventType.SearchHistoryUpdate, updateEventProps);
	}
}
