/*
 * Opens SettingsSuggestionActivity from the suggestions preference, using the fragment's activity
 * as the intent context.
 */
package com.seldedex.search.core.settings;

import android.content.Intent;
import android.preference.Preference;

final class SuggestionsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    SuggestionsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent suggestionSetting = new Intent(fragment.getActivity(), SettingsSuggestionActivity.class);
        fragment.startActivity(suggestionSetting);

        // True reports the click as handled, so the preference framework does no further
        // processing of it.
        return true;
    }
}
