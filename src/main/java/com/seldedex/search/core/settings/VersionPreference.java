/*
 * Sets a fixed, non-selectable title made of the app_version label, the installed version name and
 * the partner oCode, all built once in the constructor.
 */
package com.seldedex.search.core.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import com.seldedex.android.support.PartnerConfig;
import com.seldedex.search.core.R;
import com.seldedex.search.core.settings2.FeatureConfig;

/**
 * Non-selectable preference showing the app version and the partner code.
 */
public class VersionPreference extends MyPreference {

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            String version = null;
            try {
                // If the package lookup fails, version stays null and the title shows "null" in
                // its place.
                version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            PartnerConfig config = FeatureConfig.getInstance().config.getPartnerConfig();
            String oCode = (config != null) ? config.getoCode() : "<unknown>";
            // With a label of "Version", version "2.1" and oCode "AB", the title reads "Version
            // 2.1  AB", two spaces before the code; a null partner config shows "<unknown>".
            setTitle(getContext().getResources().getString(R.string.settings_app_version)
                    + " " + version + "  " + oCode);
            setSelectable(false);
        }
    }
}
