/*
 * Posted to the title view to make the title and list visible once results are bound.
 */
package com.seldedex.search.core.suggestions.web;

final class ShowSuggestionsRunnable implements Runnable {
	final WebSearchSuggestionsFragment.SuggestionsResultHandler listener;
	
	ShowSuggestionsRunnable(WebSearchSuggestionsFragment.SuggestionsResultHandler listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		//show suggestions view and title
		listener.fragment.setSuggestionsHidden(false);		
	}
}
