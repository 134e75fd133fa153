/*
 * Callback pair: one for a changed search key, one to reset.
 */
package com.seldedex.search.core.suggestions;

public interface SuggestionQueryListener {
  public abstract void reset();
  public abstract void onQueryChanged(String searchKey);
}
