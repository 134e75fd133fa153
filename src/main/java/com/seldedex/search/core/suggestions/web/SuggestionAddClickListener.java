/*
 * Handles a tap on a row's add icon: it passes the bound position to the adapter's callback, then
 * logs a search-box-populated event.
 */
package com.seldedex.search.core.suggestions.web;

import android.view.View;
import android.view.ViewGroup;

import com.seldedex.android.support.event.EventType;

import java.util.HashMap;

final class SuggestionAddClickListener implements View.OnClickListener {

	final WebSuggestionAdapter adapter;
	final int position;
	final ViewGroup parent;
	
	SuggestionAddClickListener(WebSuggestionAdapter adapter,
						 	   int position,
						 	   ViewGroup parent) {
		this.adapter = adapter;
		this.position = position;
		this.parent = parent;
	}	

	@Override
	public final void onClick(View v) {
		// Both the callback and the logger are optional; the event is logged even when no callback
		// is set.
		if (adapter.addCallback != null) {
			adapter.addCallback.onSuggestionAdd(position);
		}

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("populationSource", "WEB_SUGGESTION");

		if (adapter.searchLogger != null) {
			adapter.searchLogger.logEvent(parent.getContext(), EventType.SearchBoxPopulated, params);
		}
	}
}
