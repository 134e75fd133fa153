/*
 * Callback receiving a section's ID and its result count.
 */
package com.seldedex.search.core.suggestions;

public interface SuggestionDataListener {
  public abstract void onSectionResults(String sectionID, int numberOfResults);
}
