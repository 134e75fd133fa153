package com.seldedex.search.core;

// Hands the two strings on to the activity
final class SearchCallRunnable implements Runnable {
  /**
   * Only the listener is kept. Its activityRef is read when run executes, not at construction.
   */
  final SearchActivity2.SearchBoxEditorActionListener activity;
  final String title;
  final String url;

  SearchCallRunnable(SearchActivity2.SearchBoxEditorActionListener activity1, String title1, 
      String url1) {
    this.activity = activity1;
    this.title = title1;
    this.url = url1;
  }

  @Override
  public final void run() {
    SearchActivity2.performSearch(this.activity.activityRef, this.title, this.url);
  }
}
