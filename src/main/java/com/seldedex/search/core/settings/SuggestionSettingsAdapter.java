/*
 * Feeds the suggestion settings list, where each row shows a section's title and an enabled switch
 * taken from the item at its position. The items come from the store's loadSettings at
 * construction. Drawing a row also calls the store's moveItem, so the store's list order and the
 * stored order follow the adapter position. Toggle writes happen in SuggestionCheckedListener,
 * which reads the item back from the store by position, so the adapter's list and the store's list
 * must stay index-aligned.
 */
package com.seldedex.search.core.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.seldedex.search.core.R;
import com.seldedex.search.core.suggestions.SuggestionListView;
import com.seldedex.search.core.suggestions.SuggestionSettingsStore;
import com.seldedex.search.core.suggestions.SuggestionSettingsStore.SuggestionItem;

import java.util.ArrayList;

public class SuggestionSettingsAdapter extends com.nhaarman.listviewanimations.ArrayAdapter<SuggestionItem>
        implements SuggestionListView.DragListener {
  private static final String TAG = SuggestionSettingsAdapter.class.getSimpleName();
  /**
   * Package-private so SuggestionCheckedListener can reach the store.
   */
  SuggestionSettingsStore store;
  private Context context;
  private ArrayList<SuggestionItem> items;

  public SuggestionSettingsAdapter(Context context, SuggestionSettingsStore store) {
    this.context = context;
    this.store = store;
    items = this.store.loadSettings();
    addAll(items);
  }

  @Override
  public long getItemId(int position) {
    // The ID is the item object's identity hash, since SuggestionItem keeps Object.hashCode; it
    // stays stable only while the same objects are held.
    return getItem(position).hashCode();
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    LinearLayout itemLayout = (LinearLayout) convertView;

    // Setup
    if (itemLayout == null) {
      LayoutInflater vi = LayoutInflater.from(parent.getContext());
      itemLayout =
          (LinearLayout)
              vi.inflate(
                  R.layout.suggestion_setting_item,
                  parent,
                  false);

      TextView title =
          (TextView) itemLayout.findViewById(R.id.tv_suggestion_title);
      Switch suggestionSwitch = (Switch) itemLayout.findViewById(R.id.switch_suggestion);

      SuggestionSettingsStore.SuggestionItem suggestionItem = getItem(position);
      title.setText(suggestionItem.title);
      suggestionSwitch.setChecked(suggestionItem.enabled);

      // Saves the current position as the item's order on every draw, so whatever position the
      // adapter shows an item at becomes its stored order.
      store.moveItem(suggestionItem, position);

      // The listener keeps the position and parent of the row it is bound to; a recycled row drops
      // it before its switch is set and gets one for its new position.
      suggestionSwitch.setOnCheckedChangeListener(new SuggestionCheckedListener(this, position, parent));

    } else {
      TextView title =
          (TextView) itemLayout.findViewById(R.id.tv_suggestion_title);
      Switch suggestionSwitch = (Switch) itemLayout.findViewById(R.id.switch_suggestion);

      SuggestionItem suggestionItem = getItem(position);
      title.setText(suggestionItem.title);
      // Without this, setChecked would fire the previous position's listener and save this row's
      // value onto that other item.
      suggestionSwitch.setOnCheckedChangeListener(null);
      suggestionSwitch.setChecked(suggestionItem.enabled);

      store.moveItem(suggestionItem, position);
      suggestionSwitch.setOnCheckedChangeListener(new SuggestionCheckedListener(this, position, parent));
    }

    return itemLayout;
  }
}
