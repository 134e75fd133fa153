/*
 * Wraps a UnifiedLogger as a process-wide singleton that forwards analytics events to it.
 * getInstance creates the instance once, gets the logger for the given context and gives it a
 * random funnel id. Every event logged after that shares this funnel id. The static logger field
 * is assigned only in the constructor, so setPersistentFields and the log methods need getInstance
 * to have run first.
 */
package com.seldedex.search.core.analytics;

import android.content.Context;

import com.seldedex.android.support.UnifiedLogger;
import com.seldedex.android.support.event.EventType;

import java.util.Map;
import java.util.UUID;

public final class AnalyticsLogger {

    public static UnifiedLogger logger;

    private static AnalyticsLogger instance;

    private AnalyticsLogger(Context context) {
        logger = UnifiedLogger.getLogger(context);
        // A new random UUID is made only when the singleton is first built, so the funnel id stays
        // fixed for the life of the process.
        String funnelID = UUID.randomUUID().toString();
        logger.setFunnelId(funnelID);
    }

    public static synchronized AnalyticsLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsLogger(context);
        }

        return instance;
    }


    public synchronized void logEvent(Context context, EventType eventType, Map<String, String> data) {
        logger.log(context, eventType, data);
    }

    public synchronized void logApplicationUpdateStep(Context context, Map<String, String> data) {
        logger.log(context, EventType.ApplicationUpdateStep, data);
    }

    public synchronized void logActivation(Context context, Map<String, String> data) {
        logger.log(context, EventType.ApplicationActivation, data);
    }

    public static void setPersistentFields(Map<String, String> data, String eventType) {
        logger.setPersistentFields(data, eventType);
    }
}
