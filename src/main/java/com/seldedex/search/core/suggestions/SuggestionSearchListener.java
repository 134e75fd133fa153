/*
 * Callback receiving the text of a submitted query.
 */
package com.seldedex.search.core.suggestions;

public interface SuggestionSearchListener {
  public abstract void onQuerySubmitted(String text);
}
