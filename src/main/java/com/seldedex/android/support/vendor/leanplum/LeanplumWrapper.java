package com.seldedex.android.support.vendor.leanplum;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;

import com.seldedex.android.support.APNEventBus;
import com.seldedex.android.support.APNSupportFacade;
import com.seldedex.android.support.APNSupportGlobals;
import com.seldedex.android.support.ConfigEventListener;
import com.seldedex.android.support.ConfigManager;
import com.seldedex.android.support.PartnerConfig;
import com.seldedex.android.support.R;
import com.seldedex.android.support.ReportingEventListener;
import com.seldedex.android.support.SdkUtils;
import com.seldedex.android.support.abtest.ABTestManager;
import com.seldedex.android.support.APNAndroidSupport;
import com.seldedex.android.support.vendor.leanplum.customtemplates.MessageTemplates;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Parser;
import com.leanplum.annotations.Variable;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for Leanplum SDK
 */
public class LeanplumWrapper implements Application.ActivityLifecycleCallbacks, ConfigEventListener, ReportingEventListener {

    static final String TAG = LeanplumWrapper.class.getSimpleName();
    private static LeanplumWrapper instance = null;
    private boolean initialized = false;

    private static final String APP_ID = "leanplumAppId";
    private static final String ACCESS_KEY = "leanplumAccessKey";
    private static final String SENDER_ID = "senderId";

    private VariablesChangedCallback varsAndFilesChanged = null;

    private boolean enabled;
    private boolean configListenerRegistered;
    private boolean reportingListenerRegistered;
    private boolean callbackRequired;

    @Variable
    public Map<String, String> testVariables;
    @Variable
    public static String abtestId = "NoTest";

    private LeanplumActivityHelper helper;
    private Context appContext;

    protected LeanplumWrapper(Context context) {
        Map<String, String> buildConfigParams = APNSupportGlobals.getBuildConfigParams();
        if (buildConfigParams.containsKey(APP_ID) && buildConfigParams.containsKey(ACCESS_KEY)) {
            appContext = context.getApplicationContext();
            initLeanplum();
        } else {
            enabled = false;
        }
    }

    public static synchronized LeanplumWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new LeanplumWrapper(context);
        }
        return instance;
    }

    private synchronized void initLeanplum() {
        Map<String, String> buildConfigParams = APNSupportGlobals.getBuildConfigParams();
        enabled = ConfigManager.getInstance(appContext).getPartnerConfig().isLeanplumEnabled();

        if (!enabled) {
            if (!configListenerRegistered) {
                APNEventBus.getInstance(appContext);
                APNEventBus.getInstance(appContext).registerConfigEventListener(this);
                configListenerRegistered = true;
            }
        } else {
            Map<String , List<String>> trackingParams = APNSupportGlobals.getTrackingParams();
            if (!reportingListenerRegistered && !trackingParams.isEmpty()) {
                List<String> events = new ArrayList<>(3);
                events.addAll(trackingParams.keySet());
                APNEventBus.getInstance(appContext).registerReportingEventListener(this, events);
                reportingListenerRegistered = true;
            }

            String appId = buildConfigParams.get("leanplumAppId");
            String accessKey = buildConfigParams.get("leanplumAccessKey");

            testVariables = new HashMap<>();
            if (APNSupportGlobals.getAbTestParams() == null) {
                callbackRequired = false;
            } else {
                callbackRequired = true;
                //Add custom variables that we get from campaign
                testVariables.putAll(APNSupportGlobals.getAbTestParams());
                //Register variables
                Parser.parseVariables(this);
            }

            // Initialize Leanplum
            Leanplum.setApplicationContext(appContext);
            LeanplumActivityHelper.enableLifecycleCallbacks((Application) appContext);
            //Default as development mode
            boolean isDevelopMode = ! (buildConfigParams.containsKey("BUILD_TYPE") && "release".equals(buildConfigParams.get("BUILD_TYPE")));

            if (isDevelopMode) {
                Leanplum.setAppIdForDevelopmentMode(appId, accessKey);
                Leanplum.enableVerboseLoggingInDevelopmentMode();
            } else {
                Leanplum.setAppIdForProductionMode(appId, accessKey);
            }
        }
    }

    /**
     * Leanplum track call
     * @param event
     * @param trackingMap
     */
    public void track(String event, Map<String, ?> trackingMap) {
        if (initialized) {
            Leanplum.track(event, trackingMap);
        }
    }

    /**
     * Leanplum init call back
     * variables and files changed
     * @param context
     */
    private void setLeanplumCallback(final Context context) {
        if (varsAndFilesChanged != null) {
            Leanplum.removeVariablesChangedAndNoDownloadsPendingHandler(varsAndFilesChanged);
        }

        varsAndFilesChanged = new VariablesChangedCallback() {
            @Override
            public void variablesChanged() {
                APNAndroidSupport.addABTestTargeting(abtestId);
                ABTestManager.getInstance().notifyListeners(context, testVariables);
            }
        };
        Leanplum.addVariablesChangedAndNoDownloadsPendingHandler(varsAndFilesChanged);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (enabled && !initialized) {
            initialized = true;
            helper = new LeanplumActivityHelper(activity);

            MessageTemplates.register(activity.getApplicationContext());

            // Initialize Leanplum
            Map<String, Object> extra = new HashMap<>();

            String packageName = activity.getPackageName();
            extra.put("package", packageName);
            ConfigManager config = APNSupportFacade.getInstance(activity).getConfig();
            if (config.getPartnerId() != null) {
                extra.put("partnerId", config.getPartnerId());
            } else {
                extra.put("partnerId", "");
            }
            if (config.getSubId() != null) {
                extra.put("subId", config.getSubId());
            } else {
                extra.put("subId", "");
            }
            extra.put("ocode", config.getPartnerConfig().getoCode());
            if (config.getPartnerConfig().getCbId() != null) {
                extra.put("cbId", config.getPartnerConfig().getCbId());
            } else {
                extra.put("cbId", "");
            }

            int versionCode;
            try {
                versionCode = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 0;
            }
            extra.put("versionCode", versionCode);

            Map<String, String> buildConfigParams = APNSupportGlobals.getBuildConfigParams();

            LeanplumPushService.setGcmSenderId(buildConfigParams.containsKey(SENDER_ID) ? buildConfigParams.get(SENDER_ID) : "YOUR_GCM_SENDER_ID");

            Leanplum.setDeviceId(SdkUtils.getUniqueUserId(activity) + "_" + packageName);
            Leanplum.start(activity, extra);

            if (callbackRequired) {
                setLeanplumCallback(activity.getApplicationContext());
            }

            //Show update snackbar if necessary
            if (activity.getApplicationContext().getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE)
                    .getBoolean("update_complete_pending", false)) {
                Snackbar.a(activity.findViewById(android.R.id.content), R.string.update_success).a();
                activity.getApplicationContext().getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE)
                        .edit().putBoolean("update_complete_pending", false).apply();
            }
        }
    }

    @Override
    public void onConfigChange(PartnerConfig partnerConfig) {
        if (!enabled) {
            initLeanplum();
        }
    }

    @Override
    public void onBeforeSendingReport(Context context, Map<String, String> params) {
        if (params.containsKey("anxe")) {
            Map<String , List<String>> trackingParams = APNSupportGlobals.getTrackingParams();
            String trackingEvent = params.get("anxe");
            List<String> trackingKeys = trackingParams.get(trackingEvent);
            if (trackingKeys != null) {
                Map<String, String> trackingMap = new HashMap<>();
                for (String key : trackingKeys) {
                    if (params.containsKey(key)) {
                        trackingMap.put(key, params.get(key));
                    }
                }
                if (!trackingMap.isEmpty()) {
                    track(trackingEvent, trackingMap);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (helper == null && initialized) {
            helper = new LeanplumActivityHelper(activity);
        }
        if (helper != null) {
            helper.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (helper != null) {
            helper.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (helper != null) {
            helper.onStop();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        helper = null;
    }

    // Ignored
    @Override
    public void onActivityStarted(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

}
