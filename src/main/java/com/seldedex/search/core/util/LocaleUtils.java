/*
 * Supplies locale strings in Locale.toString form, such as en_US, taken either from the JVM
 * default locale or from the current keyboard subtype.
 */
package com.seldedex.search.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class LocaleUtils {
    private static final String TAG = LocaleUtils.class.getSimpleName();

    public static String getDefaultLocale() {
        return Locale.getDefault().toString();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getInputMethodLocale(Context context) {

        String locale;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Below HONEYCOMB_MR1, or when no input subtype is active, this falls back to the default
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (imm.getCurrentInputMethodSubtype() != null) {
                locale = imm.getCurrentInputMethodSubtype().getLocale();
                // A subtype can report an empty locale, e.g. a subtype not tied to a language, and
                // that case also falls back to the default locale.
                if (locale == null || locale.equals("") || locale.length() == 0) {
                    locale = Locale.getDefault().toString();
                }
            } else {
                locale = Locale.getDefault().toString();
            }
        } else {
            locale = Locale.getDefault().toString();
        }

        return locale;
    }
}
