/*
 * Wraps refreshHistory in a Runnable so a history reload can be posted; it touches views, so it
 * must run on the UI thread.
 */
package com.seldedex.search.core.search_history;

public final class HistoryRefreshTask implements Runnable {

	final SearchHistoryFragment fragment;
	
	public HistoryRefreshTask(final SearchHistoryFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		fragment.refreshHistory();
	}
}
