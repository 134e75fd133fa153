package com.seldedex.android.support.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * A helper class to fetch Locale information
 * 
 * 
 */
public final class LocaleManager {
    private static final String LOG_TAG = LocaleManager.class.getSimpleName();

    /**
     * @return a string containing the Country Name, lang etc
     */
    public static String getDefaultLocale() {
        // Gives the language and country joined by an underscore, e.g. "en_US", or just "en" when
        // the default locale has no country.
        return Locale.getDefault().toString();
    }

    /**
     * This calls the getDefaultLocale
     */
    public static String getDeviceLocale() {
        return getDefaultLocale();
    }

    /**
     * @return a String representing the country
     */
    public static String getCountry() {
        // Empty string when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    /**
     * This method retrieves the locale from the resources and returns a string
     * representing it
     * 
     * @param context
     *            The context
     * @return A String representing the Locale.
     */
    public static String getLocaleFromResources(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * This returns a string representation of the Locale
     * 
     * @param context
     *            The context
     * @return A string representing the Locale.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getKeyboardLocale(Context context) {

        String localeString;
        InputMethodManager ipMgr = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // The current subtype can be null, and its locale can be null or empty; each case
            // falls back to the device default locale, so this method never returns null.
            if (ipMgr.getCurrentInputMethodSubtype() != null) {
                localeString = ipMgr.getCurrentInputMethodSubtype().getLocale();

                if (localeString == null || localeString.equals("")
                        || localeString.length() == 0) {
                    // fall back to default
                    localeString = getDeviceLocale();
                }
            } else {
                localeString = getDeviceLocale();
            }
        } else {
            localeString = getDeviceLocale();
        }
        return localeString;
    }
}
