package com.seldedex.search.core;

// Hands the two strings on to the activity
final class SearchCallRunnable implements Runnable {
  /**
   * Only the listener is kept. Its activity is read when run executes, not at construction.
   */
  final SearchActivity2.SearchBoxEditorActionListener listener;
  final String searchTerm;
  final String inputSource;

  SearchCallRunnable(SearchActivity2.SearchBoxEditorActionListener listener, String searchTerm, 
      String inputSource) {
    this.listener = listener;
    this.searchTerm = searchTerm;
    this.inputSource = inputSource;
  }

  @Override
  public final void run() {
    SearchActivity2.performSearch(this.listener.activity, this.searchTerm, this.inputSource);
  }
}
