// Stand-in for the attribution SDK's tracker: keeps its state, reports nothing.
package com.appattach.tracking;

import android.content.Context;

public class Tracker {

    public static final String PRIMARY_KEY = "primary";
    public static final String SECONDARY_KEY = "secondary";
    public static final String TERTIARY_KEY = "tertiary";
    public static final String FALLBACK_KEY = "fallback";

    static Context context;
    static boolean enabled;
    static String trackingId;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setTrackingId(String id) {
        trackingId = id;
    }
}
