/*
 * Reports the steps of an app update funnel (prompt, accept, defer, complete) to the shared event
 * logger, tagging each step with a funnel id held by the single instance. A prompt starts a new
 * random id, and later accept or defer events reuse it. Completion clears the id once the
 * installed version code is higher than the one cached in preferences. Any event logged before a
 * prompt, or after a completion, carries a null id.
 */
package com.seldedex.android.support.update;

import android.content.Context;

import com.seldedex.android.support.UnifiedLogger;
import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.FunnelStepType;
import com.seldedex.android.support.util.HostingAppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppUpdateReportingUtils {
    public static final String APP_CURRENT_VERSION = "currentVersion";

    private static AppUpdateReportingUtils instance = null;

    private String mUpdateStepFunnelId;

    private AppUpdateReportingUtils() {
    }

    /**
     * Get the singleton instance of AppUpdateReportingUtils.
     */
    public static AppUpdateReportingUtils getInstance() {
        if (instance == null) {
            instance = new AppUpdateReportingUtils();
        }
        return instance;
    }

    /**
     * Do not use this method.  It is now deprecated.
     * @deprecated
     */
    @Deprecated
    public static void reportAppUpdateComplete(Context context) {
        AppUpdateReportingUtils.getInstance().reportAppUpdateCompleted(context);
    }

    /**
     * Report the prompt event of the update funnel.
     */
    public void reportAppUpdatePrompted(Context context) {
        // A fresh id per prompt groups the accept, defer and complete events that follow it.
        mUpdateStepFunnelId = UUID.randomUUID().toString();
        logApplicationUpdate(context, FunnelStepType.PROMPT);
    }

    /**
     * Report the accept event of the update funnel.
     */
    public void reportAppUpdateAccepted(Context context) {
        logApplicationUpdate(context, FunnelStepType.ACCEPT);
    }

    /**
     * Report the deferred event of the update funnel.
     */
    public void reportAppUpdateDeferred(Context context) {
        logApplicationUpdate(context, FunnelStepType.DEFER);
    }

    /**
     * Report the completed update funnel event.
     */
    public void reportAppUpdateCompleted(Context context) {
        // A missing stored version reads as 0, and the check below treats 0 as having no baseline,
        // so nothing is logged. This method only updates the stored version after an upgrade is
        // detected, so it never stores a first one.
        int cachedVersion = context.getSharedPreferences("APN_SUPPORT_PREFS",Context.MODE_PRIVATE).getInt(APP_CURRENT_VERSION, 0);
        int currentVersion = HostingAppUtils.getCurrentVersion(context);
        // E.g. cached 41 and installed 42 logs COMPLETE and stores 42, so a repeat call logs
        // nothing; an installed version of 0 from a failed lookup never passes.
        if (cachedVersion != 0 && currentVersion > cachedVersion) {
            logApplicationUpdate(context, FunnelStepType.COMPLETE);
            context.getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE).edit().putBoolean("update_complete_pending", true).apply();
            context.getSharedPreferences("APN_SUPPORT_PREFS",Context.MODE_PRIVATE).edit().putInt(APP_CURRENT_VERSION, currentVersion).apply();
            mUpdateStepFunnelId = null;
        }
    }

    private void logApplicationUpdate(Context context, FunnelStepType stepType) {
        Map<String, String> params = new HashMap<String, String>();
        // The id may be null here, which HashMap accepts as a value.
        params.put("funnelId", mUpdateStepFunnelId);
        params.put("funnelStep", stepType.toString());
        UnifiedLogger.getLogger(context.getApplicationContext()).log(context, EventType.ApplicationUpdateStep, params);
    }
}
