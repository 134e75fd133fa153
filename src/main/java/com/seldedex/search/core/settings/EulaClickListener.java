/*
 * Starts EulaActivity when the EULA preference is clicked, building the intent from the hosting
 * activity's base context.
 */
package com.seldedex.search.core.settings;

import android.content.Intent;
import android.preference.Preference;

final class EulaClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    EulaClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new Intent(fragment.getActivity().getBaseContext(), EulaActivity.class));
        // False reports the click as unhandled, so the preference framework may still process it.
        return false;
    }
}
