/*
 * Posted to the list view once results are in. It sizes the list to its rows, then wraps the
 * fragment's current adapter in a swing-in animation adapter.
 */
package com.seldedex.search.core.suggestions.web;

import com.seldedex.search.core.util.ListViewHelper;

final class RefreshAdapterRunnable implements Runnable {
	
	final WebSearchSuggestionsFragment.SuggestionsResultHandler listener;
	
	RefreshAdapterRunnable(WebSearchSuggestionsFragment.SuggestionsResultHandler listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		ListViewHelper.fitListViewToContent(listener.fragment.suggestionListView);

		com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter adapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(listener.fragment.suggestionAdapter);		
		adapter.setAbsListView(listener.fragment.suggestionListView);
		listener.fragment.suggestionListView.setAdapter(adapter);				
	}
}
