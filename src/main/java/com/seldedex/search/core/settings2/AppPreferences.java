/*
 * Holds app-wide settings in static state: a cached SharedPreferences file, the OS locale passed
 * on the first getInstance call, a lazily created TrackingManager, and in-memory flags for
 * initialization and active search. Most accessors read or write keys in that preferences file.
 * Those that take a Context load the file on first use through getPrefs. setOsLocale,
 * getKeyboardLocale and setKeyboardLocale use the cached field directly, so getPrefs must have
 * been called before them. A change to search history is both stored and reported as an analytics
 * event.
 */
package com.seldedex.search.core.settings2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import com.seldedex.android.support.event.EventType;
import com.seldedex.search.core.analytics.AnalyticsLogger;
import com.seldedex.search.core.tracking.TrackingManager;
import com.seldedex.search.core.util.LocaleUtils;
import com.seldedex.search.core.util.NetworkUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppPreferences {

    private static final String TAG = AppPreferences.class.getSimpleName();

    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void markInitialized() {
        initialized = true;
    }


    private static AppPreferences instance;

    private Context appContext; // member properties
    private static String osLocale;
    private static SharedPreferences prefs;
    private static TrackingManager trackingManager;
    public static boolean searchActive = false;

    /**
     * The constructor writes the static osLocale, so getOsLocale returns the locale from whichever
     * call built the instance.
     */
    private AppPreferences(String osLocale){
        AppPreferences.osLocale = osLocale;
    }

    /**
     * Only the first call's context and locale are kept. Arguments passed to later calls are
     * ignored.
     */
    public static synchronized AppPreferences getInstance(Context context, String osLocale) {
        if (instance == null){
            instance = new AppPreferences(osLocale);
            instance.appContext = context;
        }

        return instance;
    }

    public static String getOsLocale() {
        return osLocale;
    }

    public static void setOsLocale(String osLocale) {
        prefs.edit().putString("device_os_locale", osLocale).apply();
    }

    public static String getKeyboardLocale() {
        // When no keyboard locale has been saved, this falls back to the device default in
        // Locale.toString form, e.g. en_US.
        return prefs.getString("devicekeyboard_locale", LocaleUtils.getDefaultLocale());
    }

    public static void setKeyboardLocale(String keyboardLocale) {
        prefs.edit().putString("devicekeyboard_locale", keyboardLocale).apply();
    }

    public static boolean isOnline(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    /**
     * The first loaded preferences object is cached and returned to every later caller, whatever
     * context they pass.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (prefs != null) {
            return prefs;
        }

        prefs = context.getSharedPreferences(
                "com.seldedex.search.app.SHARED_PREFS", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Tracking is switched on only at the moment the manager is first created. Later calls just
     * return the cached manager.
     */
    public static TrackingManager getTrackingManager(Context context) {
        if (trackingManager == null) {
            trackingManager = TrackingManager.getInstance(context);
            TrackingManager.enableTracking();
        }

        return trackingManager;
    }

    public static boolean hasVoiceRecognizer(Context context) {
        final Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> intActivities = pm.queryIntentActivities(voiceIntent, 0);
        // True when at least one installed activity handles the speech recognition intent.
        return intActivities.size() > 0;
    }

    public static void saveWidgetInfo(Context context, int widgetId, String widgetClass) {
        // Each key is written in its own synchronous commit. A reader between the two calls can
        // see the new id together with the old class.
        AppPreferences.getPrefs(context).edit().putInt("widgetId", widgetId).commit();
        AppPreferences.getPrefs(context).edit().putString("widgetClass", widgetClass).commit();
    }

    public static int getWidgetId(Context context) {
        // -999 is returned when no widget id has been saved.
        return getPrefs(context).contains("widgetId") ? getPrefs(context).getInt("widgetId", -999) : -999;
    }

    public static String getWidgetClass(Context context) {
        return getPrefs(context).contains("widgetClass") ? getPrefs(context).getString("widgetClass", null) : null;
    }

    public static void setSearchHistoryEnabled(Context context, Boolean enabled, AnalyticsLogger analytics) {
        getPrefs(context).edit().putBoolean("pref_search_history", enabled).apply();
        Map<String, String> data = new HashMap<String, String>();
        // For example, enabled true stores true and logs updateType HISTORY_ENABLED. A null
        // Boolean throws when it is unboxed by putBoolean, before anything is logged.
        data.put("updateType", "HISTORY_" + (enabled ? "ENABLED" : "DISABLED"));
        analytics.logEvent(context, EventType.SearchHistoryUpdate, data);
    }

    public static void setSearchActive(boolean active) {
        searchActive = active;
    }

    public static boolean isSearchActive() {
        return searchActive;
    }
}
