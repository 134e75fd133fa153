/*
 * Singleton that wraps HockeyApp crash reporting. On first creation it stores the unique user id
 * and registers with CrashManager, but only if the build params contain hockeyAppId; otherwise it
 * clears crashEnabled, and every later execute does nothing. The shared listener supplies a
 * partner and sub id description, the user id, and automatic upload.
 */
package com.seldedex.android.support;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import android.content.Context;

import java.util.Map;

public class HockeyAppWrapper {
    static final String LOG_TAG = HockeyAppWrapper.class.getSimpleName();
    private static HockeyAppWrapper instance = null;

    /**
     * Starts true and is cleared only in initialize when no hockeyAppId is present; nothing sets
     * it back.
     */
    private boolean crashEnabled = true;

    public CrashManagerListener listener = new CrashManagerListener() {
        @Override
        public String getDescription() {
            // Built when a crash report is prepared, so it reflects the partner and sub id current
            // at that moment.
            return "partnerId: " + APNAndroidSupport.getPartnerId() + ", subId: " + APNAndroidSupport
                    .getSubId();
        }

        @Override
        public String getUserID() {
            return uuId;
        }

        @Override
        public boolean shouldAutoUploadCrashes() {
            // Crashes upload without asking the user first.
            return true;
        }

        @Override
        public String getContact() {
            return super.getContact();
        }

        @Override
        public void onCrashesSent() {
        }

        @Override
        public void onCrashesNotSent() {
        }
    };
    String uuId;

    private HockeyAppWrapper(Context context) {
        // Assigned before initialize registers the listener, so getUserID already has a value at
        // registration.
        this.uuId = SdkUtils.getUniqueUserId(context);
        // Check that the Build has the configured Key
        initialize(context);
    }

    public static synchronized HockeyAppWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new HockeyAppWrapper(context);
        }
        return instance;
    }

    public void execute(Context context){
        if(crashEnabled){
            CrashManager.execute(context, listener);
        }
    }

    private void initialize(Context context) {
        Map<String, String> buildParams = APNSupportGlobals.getBuildConfigParams();
        if (buildParams != null && buildParams.containsKey("hockeyAppId")) {
            if(crashEnabled) {
                CrashManager.register(context, buildParams.get("hockeyAppId"), listener);
            }
        }else{
            crashEnabled = false;
        }
    }
}
