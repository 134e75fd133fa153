/*
 * Keeps the enabled flag and display order of eight suggestion sections in the default
 * SharedPreferences, one string per key in the form key:enabled:order. It mirrors them in an
 * in-memory list sorted by order. loadSettings must run first, because it opens the preferences
 * and rebuilds the list that getItem, moveItem and hasEnabledSuggestions read. moveItem
 * repositions an item and persists its order, while saveItem persists an item's current fields and
 * logs a settings-update event. One instance is shared through getInstance.
 */
package com.seldedex.search.core.suggestions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seldedex.android.support.event.EventType;
import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SuggestionSettingsStore {
  /**
   * Loading walks these keys in this order; since Collections.sort is stable, items with an equal
   * stored order keep this relative order.
   */
  private static final String[] suggestionKeys = {"APPS_ID", "CONTACTS_ID",
      "EVENTS_ID", "MESSAGES_ID",
      "MUSIC_ID", "IMAGES_ID", "VIDEOS_ID",
      "DOCS_ID"};
  
  private static SuggestionSettingsStore instance;
  private static final String TAG = SuggestionSettingsStore.class.getSimpleName();
  /**
   * The same list object is cleared and refilled by each loadSettings call and returned to
   * callers, so a caller holding it sees the next reload.
   */
  private ArrayList<SuggestionItem> items = new ArrayList<SuggestionItem>(7);
  private SharedPreferences preferences;
  private Context context;
  private AnalyticsLogger  eventTracker;

  private SuggestionSettingsStore(Context context, AnalyticsLogger  eventTracker) {
    this.context = context;
    this.eventTracker = eventTracker;
  }

  /**
   * The first call creates the instance; later calls return it and ignore their arguments, so the
   * context and logger passed first are kept.
   */
  public static synchronized 
  SuggestionSettingsStore getInstance(Context context, AnalyticsLogger  eventTracker) {
    if (instance == null) {
      instance = new SuggestionSettingsStore(context, eventTracker);
    }
    return instance;
  }

  public final ArrayList<SuggestionItem> loadSettings() {

    preferences = PreferenceManager
        .getDefaultSharedPreferences(context
        .getApplicationContext());

    items.clear();

    for (int i = 0; i < suggestionKeys.length; i ++) {
      String suggestionKey = suggestionKeys[i];
      // Used only when the key has no stored value; the two leading tab characters end up in the
      // first field, which is never read.
      String defaultValue = null;
      if (suggestionKey.equals("APPS_ID")) {
        defaultValue = new StringBuilder().append("\t\t")
            .append("APPS_ID").append(":true:0")
            .toString();

      } else if (suggestionKey.equals("CONTACTS_ID")) {
        defaultValue = new StringBuilder().append("\t\t")
            .append("CONTACTS_ID").append(":true:1")
            .toString();

      } else if (suggestionKey.equals("EVENTS_ID")) {
        defaultValue = new StringBuilder().append("\t\t")
            .append("EVENTS_ID").append(":true:2")
            .toString();

      } else if (suggestionKey.equals("MESSAGES_ID")) {
        defaultValue = new StringBuilder().append("\t\t")
            .append("MESSAGES_ID").append(":true:3")
            .toString();

      } else if (suggestionKey.equals("MUSIC_ID")) {
        defaultValue = new StringBuilder().append("\t\t")
            .append("MUSIC_ID").append(":true:4")
            .toString();
      } else if (suggestionKey.equals("IMAGES_ID")) {
        defaultValue = new StringBuilder().append("\t\t")
            .append("IMAGES_ID").append(":true:4")
            .toString();
      } else if (suggestionKey.equals("VIDEOS_ID")) {
        defaultValue = new StringBuilder().append("\t\t")
            .append("VIDEOS_ID").append(":true:5")
            .toString();
      } else if (suggestionKey.equals("DOCS_ID")) {
        defaultValue = new StringBuilder().append("\t\t")
            .append("DOCS_ID").append(":true:6")
            .toString();
      }

      String value = preferences.getString(suggestionKey,
          defaultValue);

      // stored as "key:enabled:order"
      String[] values = value.split(":");

      // Any second field other than exactly true reads as disabled.
      boolean enabled = values[1].equals("true");
      int order = -1;

      String title     = null;

      if (suggestionKey.equals("APPS_ID")) {

        title = context.getResources().getString(
            R.string.setting_application);

      } else if (suggestionKey.equals("CONTACTS_ID")) {

        title = context.getResources().getString(
            R.string.setting_contacts);

      } else if (suggestionKey.equals("EVENTS_ID")) {

        title = context.getResources().getString(
            R.string.setting_events);


      } else if (suggestionKey.equals("MESSAGES_ID")) {

        title = context.getResources().getString(
            R.string.setting_message);

      } else if (suggestionKey.equals("MUSIC_ID")) {

        title = context.getResources().getString(
            R.string.setting_music);


      } else if (suggestionKey.equals("IMAGES_ID")) {

        title = context.getResources().getString(
            R.string.setting_image);

      } else if (suggestionKey.equals("VIDEOS_ID")) {

        title = context.getResources().getString(
            R.string.setting_video);


      } else if (suggestionKey.equals("DOCS_ID")) {

        title = context.getResources().getString(
            R.string.setting_documents);
      }

      // A non-numeric third field leaves order at -1, which sorts the item ahead of every valid
      // order; a value with fewer than three fields makes the index read throw instead.
      try {
        order = Integer.parseInt(values[2]);
      } catch (NumberFormatException e) {
        // do nothing
      }

      SuggestionItem item = new SuggestionItem();
      item.title    = title;
      item.enabled  = enabled;
      item.key      = suggestionKey;
      item.order    = order;

      items.add(item);
    }

    // Example: stored orders APPS 2, CONTACTS 0 and EVENTS 1 give the list CONTACTS, EVENTS, APPS.
    Collections.sort(items, new SuggestionOrderComparator());
    return items;
  }

  public final void moveItem(SuggestionItem item, int order) {

    // Matching is by identity because SuggestionItem keeps Object.equals, so an item from an
    // earlier load is not moved, but its preference is still written with the given order.
    if (items.contains(item)) {
      int oldOrder = items.indexOf(item);
      if (oldOrder != order) {
        // Example: for the list A, B, C, moveItem(C, 0) removes C at index 2 and inserts it at 0,
        // giving C, A, B with C.order set to 0; the other items' order fields are left as they
        // were.
        items.remove(oldOrder);
        items.add(order, item);
        item.order = order;
      }
    }

    String value = new StringBuilder().append(item.key).append(":")
        .append(item.enabled).append(":").append(order)
        .toString();

    preferences.edit().putString(item.key, value).commit();
  }

  public final void saveItem(SuggestionItem item) {

    String value = new StringBuilder().append(item.key).append(":")
        .append(item.enabled).append(":").append(item.order)
        .toString();

    HashMap<String, String> suggestionMap = new HashMap<String, String>();
    String key = null;
    // The event carries the key's part before the first underscore plus ON or OFF, so APPS_ID
    // enabled gives APPS_ON; a key without an underscore leaves key null and yields null_ON or
    // null_OFF.
    if (item.key.contains("_")) {
      String[] s = item.key.split("_");
      if (s.length > 0) {
        key = s[0];
      }
    }
    suggestionMap.put("updateType", key + "_" + (item.enabled ? "ON" : "OFF"));
    eventTracker.logEvent(context, EventType.SettingsUpdate, suggestionMap);

    preferences.edit().putString(item.key, value).commit();
  }

  public final SuggestionItem getItem(int position) {
    return items.get(position);
  }


  /**
   * True as soon as one of the eight known keys is enabled, or on any WEB_ID item whatever its
   * flag; an empty list, as before the first load, gives false.
   */
  public final boolean hasEnabledSuggestions() {
    for (SuggestionItem item : items) {
      if (item.key.equals("APPS_ID")) {
        if (item.enabled) {
          return true;
        }
      } else if (item.key.equals("CONTACTS_ID")) {
        if (item.enabled) {
          return true;
        }
      } else if (item.key.equals("EVENTS_ID")) {
        if (item.enabled) {
          return true;
        }
      } else if (item.key.equals("MESSAGES_ID")) {
        if (item.enabled) {
          return true;
        }
      } else if (item.key.equals("MUSIC_ID")) {
        if (item.enabled) {
          return true;
        }
      } else if (item.key.equals("IMAGES_ID")) {
        if (item.enabled) {
          return true;
        }
      } else if (item.key.equals("VIDEOS_ID")) {
        if (item.enabled) {
          return true;
        }
      } else if (item.key.equals("DOCS_ID")) {
        if (item.enabled) {
          return true;
        }
      } else if (item.key.equals("WEB_ID")) {
        return true;
      }
    }

    return false;
  }

  public final 
  class SuggestionOrderComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2) {

      SuggestionItem item1 = (SuggestionItem) object1;
      SuggestionItem item2 = (SuggestionItem) object2;

      // Sorts in ascending order: comparing order 3 against order 1 returns 1, so the item with
      // order 1 comes first.
      return item1.order > item2.order ? 1
          : (item1.order == item2.order ? 0 : (item1.order < item2.order ? -1
              : 0));
    }
  }

  /**
   * loadSettings builds a new set of these objects on every call; moveItem sets order, and the
   * settings toggle sets enabled before calling saveItem.
   */
  public final class SuggestionItem {
    public String title;
    public boolean enabled;
    public int order;
    public String key;
  }

}
