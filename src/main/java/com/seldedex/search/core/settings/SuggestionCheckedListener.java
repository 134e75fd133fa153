/*
 * Saves a settings row's switch change by looking up the store item at the row's position, setting
 * its enabled flag and calling saveItem, which persists the item and logs an analytics event.
 */
package com.seldedex.search.core.settings;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.seldedex.search.core.suggestions.SuggestionListView;
import com.seldedex.search.core.suggestions.SuggestionListViewNoDrag;
import com.seldedex.search.core.suggestions.SuggestionSettingsStore.SuggestionItem;

final class SuggestionCheckedListener
    implements CompoundButton.OnCheckedChangeListener {
  final SuggestionSettingsAdapter adapter;
  final int position;
  final ViewGroup parent;

  SuggestionCheckedListener(SuggestionSettingsAdapter adapter,
      int position, ViewGroup parent) {
    this.adapter = adapter;
    this.position = position;
    this.parent = parent;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView,
      boolean isChecked) {
    // On Lollipop and later the parent must be a SuggestionListViewNoDrag, and on earlier versions
    // a SuggestionListView, or the cast throws; a change made while that list reports a drag is
    // not saved.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      SuggestionItem suggestionItem = adapter.store.getItem(position);
      if (!((SuggestionListViewNoDrag) parent).isDragging) {
        suggestionItem.enabled = isChecked;
        adapter.store.saveItem(suggestionItem);
      }
    } else {
      SuggestionItem suggestionItem = adapter.store.getItem(position);
      if (!((SuggestionListView) parent).isDragging) {
        suggestionItem.enabled = isChecked;
        adapter.store.saveItem(suggestionItem);
      }
    }
  }
}
