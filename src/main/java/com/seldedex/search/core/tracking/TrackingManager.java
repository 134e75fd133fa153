/*
 * A thin singleton over the Tracker library. The first getInstance call runs Tracker.init with its
 * context, and the static methods pass enable and tracking-id calls straight to Tracker. The key
 * constants re-export Tracker's own keys.
 */
package com.seldedex.search.core.tracking;

import android.content.Context;

import com.appattach.tracking.Tracker;

public class TrackingManager {

    private static final String TAG = TrackingManager.class.getSimpleName();
    public static final String primaryKey = Tracker.PRIMARY_KEY;
    public static final String secondaryKey = Tracker.SECONDARY_KEY;
    public static final String tertiaryKey = Tracker.TERTIARY_KEY;
    public static final String fallbackKey = Tracker.FALLBACK_KEY;

    private static TrackingManager instance = null;

    private TrackingManager(Context context) {
        Tracker.init(context);
    }

    public static synchronized TrackingManager getInstance(Context context) {
        if (instance == null) {
            instance = new TrackingManager(context);
        }

        return instance;
    }
    
    /**
     * This is static and does not check whether Tracker.init has run.
     * AppPreferences.getTrackingManager calls getInstance first to keep that order.
     */
    public static void enableTracking() {
        Tracker.setEnabled(true);
    }

    public static void setTrackingId(String trackingId) {
        Tracker.setTrackingId(trackingId);
    }
}
