/*
 * Builds the settings screen from the user_settings XML, removes a widget theme list preference,
 * attaches click and change listeners and shortens titles on narrow screens. onCreate does all of
 * this in one pass, and the analytics tracker it creates is read later by
 * SearchHistoryToggleListener. The keys pref_search_history and pref_app_version, and the keys
 * named by the pref_search_suggestions, pref_eula and pref_privacy_policy strings, must exist in
 * the XML, because their lookups are dereferenced without null checks.
 */
package com.seldedex.search.core.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;
import com.seldedex.search.core.settings2.AppPreferences;
import com.seldedex.search.core.settings2.FeatureConfig;

/**
 * Preference screen with the app settings.
 */
public class SettingsFragment extends PreferenceFragment {
    private static final String LOG_TAG = SettingsFragment.class.getSimpleName();
    private FeatureConfig featureConfig;
    /**
     * Package-private so SearchHistoryToggleListener can pass it to AppPreferences; set in
     * onCreate before any listener is attached.
     */
    AnalyticsLogger analyticsTracker;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_settings);

        featureConfig = FeatureConfig.getInstance();
        // Removals below go through this category, so the theme preferences must sit in
        // pref_settings_category to be removed; if the category is absent nothing is removed.
        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("pref_settings_category");
        ListPreference pref_widget_theme_resize = (ListPreference) findPreference("pref_widget_theme_resize");
        ListPreference widgetTheme_non_resize = (ListPreference) findPreference("pref_widget_theme_non_resize");

        // Opened with arguments: remove whichever widget theme preference is present
        Bundle bundle2 = getArguments();
        // Exactly one of this block and the next runs, chosen by whether arguments are present;
        // both remove the resize theme preference when it exists and otherwise the non-resize one,
        // so the arguments do not change which preference goes.
        if (bundle2 != null) {
            if (pref_widget_theme_resize != null) {
                FeatureConfig.isDefaultDisabled();
                removePreferenceIfPresent(generalCategory, pref_widget_theme_resize);
            } else {
                if (widgetTheme_non_resize != null) {
                    FeatureConfig.isDefaultDisabled();
                    removePreferenceIfPresent(generalCategory, widgetTheme_non_resize);
                } else {
                    // Reached only when neither theme preference was found in the XML.
                    String widgetClass = AppPreferences.getWidgetClass(getActivity());
                    AppPreferences.getWidgetId(getActivity());

                    if (pref_widget_theme_resize != null && widgetClass != null) {
                        SharedPreferences sharedPreferences = AppPreferences.getPrefs(getActivity());

                        // The stored theme is applied only when the shared preferences hold no
                        // enable_widget_settings key.
                        if (!sharedPreferences.contains("enable_widget_settings")) {
                            new StringBuilder("=> themeResize widgetClass.toLowerCase().contains(Dark): ")
                                    .append(widgetClass.toLowerCase()).append(" <=>").append(widgetClass.toLowerCase().contains("Dark"));
                            // The current theme falls back to the widget class name; a value
                            // containing "dark" in any case, such as "Dark" or "DARK", selects
                            // index 0 and anything else index 1.
                            String active_theme = sharedPreferences.getString("pref_current_theme", widgetClass);
                            if (active_theme.toLowerCase().contains("dark")) {
                                pref_widget_theme_resize.setValueIndex(0);
                            } else {
                                pref_widget_theme_resize.setValueIndex(1);
                            }
                        }
                    }
                }
            }
        }

        // Opened without arguments: remove whichever widget theme preference is present
        Bundle bundle1 = getArguments();
        if (bundle1 == null) {
            if (pref_widget_theme_resize != null) {
                FeatureConfig.isDefaultDisabled();
                removePreferenceIfPresent(generalCategory, pref_widget_theme_resize);
            } else {
                if (widgetTheme_non_resize != null) {
                    FeatureConfig.isDefaultDisabled();
                    removePreferenceIfPresent(generalCategory, widgetTheme_non_resize);
                } else {
                    String widgetClass = AppPreferences.getWidgetClass(getActivity());
                    AppPreferences.getWidgetId(getActivity());

                    if (widgetTheme_non_resize != null && widgetClass != null) {
                        SharedPreferences sharedPreferences = AppPreferences.getPrefs(getActivity());

                        if (!sharedPreferences.contains("enable_widget_settings")) {
                            new StringBuilder("=> themeNonResize widgetClass.toLowerCase().contains(Dark): ")
                                    .append(widgetClass.toLowerCase()).append(" <=>").append(widgetClass.toLowerCase().contains("Dark"));
                            String active_theme = sharedPreferences.getString("pref_current_theme", widgetClass);
                            if (active_theme.toLowerCase().contains("dark")) {
                                widgetTheme_non_resize.setValueIndex(0);
                            } else {
                                widgetTheme_non_resize.setValueIndex(1);
                            }
                        }
                    }
                }
            }
        }

        // Created before the listeners below are attached, so the field is set by the time any of
        // their callbacks can run.
        analyticsTracker = AnalyticsLogger.getInstance(getActivity());

        Preference historyPreference = findPreference("pref_search_history");
        historyPreference.setDefaultValue(true);
        // Each listener holds this fragment and reaches its activity through getActivity() when it
        // fires.
        historyPreference.setOnPreferenceChangeListener(new SearchHistoryToggleListener(this));

        final Preference suggestionsPreference = findPreference(getResources().getString(R.string.pref_search_suggestions));
        suggestionsPreference.setOnPreferenceClickListener(new SuggestionsClickListener(this));

        final Preference eulaPreference = findPreference(getString(R.string.pref_eula));
        eulaPreference.setOnPreferenceClickListener(new EulaClickListener(this));

        final Preference privacyPolicyPreference = findPreference(getString(R.string.pref_privacy_policy));
        privacyPolicyPreference.setOnPreferenceClickListener(new PrivacyPolicyClickListener(this));

        // Narrow screens get titles with surrounding whitespace trimmed: a smallest width of 320
        // dp or less qualifies, so 320 trims and 360 does not.
        int intScreenSize = getResources().getConfiguration().smallestScreenWidthDp;
        if (intScreenSize <= 320) {
            historyPreference.setTitle(getResources().getString(R.string.settings_search_history).trim());
            suggestionsPreference.setTitle(getResources().getString(R.string.settings_search_suggestions).trim());
            eulaPreference.setTitle(getResources().getString(R.string.settings_eula).trim());
            privacyPolicyPreference.setTitle(getResources().getString(R.string.settings_privacy_policy).trim());

            // The pref_app_version entry must be a VersionPreference, or this cast throws.
            VersionPreference versionPreference = (VersionPreference) findPreference("pref_app_version");
            versionPreference.setTitle(versionPreference.getTitle().toString().trim());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Removes the preference from the category when both are present.
     */
    private static void removePreferenceIfPresent(PreferenceCategory generalCategory, Preference preference) {
        if (generalCategory != null && preference != null) {
            generalCategory.removePreference(preference);
        }
    }
}
