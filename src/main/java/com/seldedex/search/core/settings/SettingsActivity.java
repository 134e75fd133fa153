/*
 * Hosts SettingsFragment in the setting_container view, passing it arguments only when the
 * launching intent carries extras.
 */
package com.seldedex.search.core.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.seldedex.search.core.R;
import com.seldedex.search.core.settings2.FeatureConfig;

public class SettingsActivity extends Activity {
    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();

    private String widgetClassName = "SearchActivity2.class";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);

        // The theme must supply an action bar, since getActionBar() is dereferenced without a null
        // check.
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);

        SettingsFragment fragment = SettingsFragment.newInstance();

        // Any extras at all trigger this, whatever their keys; the fragment then gets
        // enable_widget_settings set to false and takes its with-arguments branch.
        if (getIntent() != null && getIntent().getExtras() != null) {
            FeatureConfig.getInstance();
            FeatureConfig.isDefaultDisabled();
            Bundle args = new Bundle();
            args.putBoolean("enable_widget_settings", false);
            fragment.setArguments(args);
        }

        // replace swaps out whatever fragment the container holds, so a re-run of onCreate after
        // recreation installs a fresh instance.
        getFragmentManager().beginTransaction().replace(
                R.id.setting_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this activity instead of starting a parent activity.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
