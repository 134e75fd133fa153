/*
 * Opens PrivacyPolicyActivity when the privacy policy preference is clicked, using the hosting
 * activity's base context for the intent.
 */
package com.seldedex.search.core.settings;

import android.content.Intent;
import android.preference.Preference;

final class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    PrivacyPolicyClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new Intent(fragment.getActivity().getBaseContext(), PrivacyPolicyActivity.class));
        // Returning false marks the click as not consumed, leaving further handling to the
        // preference framework.
        return false;
    }
}
