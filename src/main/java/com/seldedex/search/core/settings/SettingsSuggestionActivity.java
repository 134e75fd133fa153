/*
 * Shows the user's search suggestion settings in a list, loaded through the
 * SuggestionSettingsStore singleton and shown by SuggestionSettingsAdapter. Android 5.0 (API 21)
 * and later get a plain list layout with the adapter set directly; older versions get a
 * drag-capable list whose adapter is wrapped in a swing-in animation adapter, plus a toast about
 * long-tapping to reorder.
 */
package com.seldedex.search.core.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;
import com.seldedex.search.core.suggestions.SuggestionListView;
import com.seldedex.search.core.suggestions.SuggestionListViewNoDrag;
import com.seldedex.search.core.suggestions.SuggestionSettingsStore;

import java.util.ArrayList;

public class SettingsSuggestionActivity extends Activity {
    private static final String LOG_TAG = SettingsSuggestionActivity.class.getSimpleName();
    private AnalyticsLogger analyticsTracker;

    /**
     * Holds the settings as loaded at creation; the adapters receive the store itself rather than
     * this list.
     */
    private ArrayList<SuggestionSettingsStore.SuggestionItem> suggestions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These calls assume the theme provides an action bar.
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);

        analyticsTracker = AnalyticsLogger.getInstance(this);

        SuggestionSettingsStore settingsStore = SuggestionSettingsStore.getInstance(getApplicationContext(), analyticsTracker);
        suggestions = settingsStore.loadSettings();

        // SDK_INT picks both the layout and the list class; each layout must hold
        // listview_suggestions_settings of the class cast to here, or the cast throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.activity_suggestion_settings_no_drag);

            SuggestionListViewNoDrag suggestionListView = (SuggestionListViewNoDrag) findViewById(R.id.listview_suggestions_settings);
            com.nhaarman.listviewanimations.ArrayAdapter<SuggestionSettingsStore.SuggestionItem> adapter = new SuggestionSettingsAdapter(this, settingsStore);
            adapter.notifyDataSetChanged();
            suggestionListView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        } else {
            setContentView(R.layout.activity_suggestion_settings);

            SuggestionListView suggestionListView = (SuggestionListView) findViewById(R.id.listview_suggestions_settings);
            com.nhaarman.listviewanimations.ArrayAdapter<SuggestionSettingsStore.SuggestionItem> adapter = new SuggestionSettingsAdapter(this, settingsStore);
            adapter.notifyDataSetChanged();

            com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(adapter);
            // Items animate in with a 300 ms delay setting, and the wrapper is bound to the list
            // view before it becomes the list's adapter.
            swingBottomInAnimationAdapter.setAnimationDelayMillis(300);
            swingBottomInAnimationAdapter.setAbsListView(suggestionListView);
            suggestionListView.setAdapter(swingBottomInAnimationAdapter);

            swingBottomInAnimationAdapter.notifyDataSetChanged();

            // Only the pre-Lollipop drag list shows this long-tap reordering hint, once per
            // creation.
            Toast.makeText(this, getResources().getString(R.string.toast_longtap_to_reorder), Toast.LENGTH_LONG).show();
        }
    }

}
