/*
 * Handles a change to the search history setting by clearing the history table and saving the new
 * enabled flag through AppPreferences.
 */
package com.seldedex.search.core.settings;

import android.preference.Preference;

import com.seldedex.search.core.search_history.SearchHistoryDatabase;
import com.seldedex.search.core.search_history.SearchHistoryStore;
import com.seldedex.search.core.settings2.AppPreferences;

final class SearchHistoryToggleListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;

    SearchHistoryToggleListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        new SearchHistoryDatabase(fragment.getActivity());
        // The rows are deleted on every change, whether history is being turned on or off.
        SearchHistoryDatabase.deleteRows(SearchHistoryStore.tableName, null, null);

        final Boolean enabled = (Boolean) newValue;
        AppPreferences.setSearchHistoryEnabled(fragment.getActivity(), enabled, fragment.analyticsTracker);

        // True accepts the change so the preference keeps the new value.
        return true;
    }
}
