package com.seldedex.search.core;

import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.seldedex.android.support.APNApplication;
import com.seldedex.android.support.APNSupportFacade;
import com.seldedex.android.support.APNSupportGlobals;
import com.seldedex.search.core.crash.CrashReporter;
import com.seldedex.search.core.settings2.AppPreferences;
import com.seldedex.search.core.settings2.FeatureConfig;
import com.seldedex.search.core.util.LocaleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the support library, then the app's own singletons.
 */
public class SearchApplication extends APNApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FeatureConfig.getInstance(this);
        // After the config: the settings' version row reads it when their defaults are applied.
        PreferenceManager.setDefaultValues(this, R.xml.user_settings, false);
        AppPreferences.getInstance(this, LocaleUtils.getDefaultLocale());
        AppPreferences.getPrefs(this);
        AppPreferences.markInitialized();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
    }

    @Override
    public Map<String, String> getABTestParams() {
        return new HashMap<String, String>();
    }

    /**
     * The build parameters. Server URLs are left to the library's defaults.
     */
    @Override
    public Map<String, String> getConfigParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(APNSupportGlobals.BUILD_TYPE, "release");
        try {
            params.put("VERSION_NAME", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // the running package is always found
        }
        return params;
    }

    @Override
    public void registerListeners(APNSupportFacade instance) {
    }
}
