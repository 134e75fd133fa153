/*
 * Collects analytics events from the host app, enriches them with device, session, partner and
 * persisted fields, and stores each one as a JSON row for a periodic flusher to send. One
 * UnifiedLogger per process is created through getLogger; construction loads saved fields from
 * SharedPreferences, seeds a session id and start time, derives install-time data and a partner
 * id, then starts the flusher and a legacy import. Each log call only queues a DBInsertTask on a
 * fixed thread pool, and the task builds the event map and writes it through ULDbOperation.
 * Events, the partner id, session fields and the flusher are shared between the logger and its
 * tasks.
 */
package com.seldedex.android.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Process;

import com.seldedex.android.support.db.ULDbOperation;
import com.seldedex.android.support.db.ULDbRow;
import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.reporting.ReportingManager;
import com.seldedex.android.support.util.DeviceDisplayUtils;
import com.seldedex.android.support.util.DeviceUtils;
import com.seldedex.android.support.util.HostingAppUtils;
import com.seldedex.android.support.util.LocaleManager;
import com.seldedex.android.support.util.ULFlusher;
import com.seldedex.android.support.util.ULLegacyImporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UnifiedLogger implements ILogger {
    public static final String NOT_AVAILABLE = "Not Available";

    private static final String LOG_TAG = UnifiedLogger.class.getSimpleName();
    private static final String SHARED_PREFS_KEY_CONSUMER = "com.offercast.android.sdk.system.analytics.tracking" +
            ".UNIFIED_LOGGER_CONSUMER";

    /**
     * With ten worker threads, tasks can run concurrently, so rows may be stored in a different
     * order than the log calls that produced them.
     */
    private static final int DB_INSERT_THREADPOOL_NUM = 10;
    public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale
            .US);

    static {
        // Formatting in UTC is what makes the literal 'Z' suffix in the pattern correct for every
        // timestamp this class emits.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Process-wide singleton, created lazily by getLogger.
     */
    private static UnifiedLogger logger = null;


    /**
     * Static, so every caller that sets it changes the value used by all later tasks in the
     * process.
     */
    private static String funnelId;
    private final Context mContext;
    private final String applicationName;
    private final Map<String, String> sessionFields;
    private final SharedPreferences sharedPreferencesConsumer;
    private final Map<String, String> persistentFields;


    private HashMap<String, String> staticEventProperties;

    private String partnerId = null;
    private ExecutorService dbInsertExecutor = null;
    private ULFlusher dbFlusher = null;

    private UnifiedLogger(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to whatever
        // Context happened to create it.
        mContext = context.getApplicationContext();
        dbInsertExecutor = Executors.newFixedThreadPool(DB_INSERT_THREADPOOL_NUM);
        applicationName = APNAndroidSupport.getAppName();

        sessionFields = new HashMap<>();
        sharedPreferencesConsumer = context.getSharedPreferences(SHARED_PREFS_KEY_CONSUMER, Context.MODE_PRIVATE);
        persistentFields = new HashMap<>();

        // Must run before getPackageInfo and createPartnerId, because createPartnerId looks for a
        // saved refCampaignName in persistentFields.
        readPersistentFields();
        // Random.nextInt can be negative, so a session id such as "-123456" is valid;
        // setSessionFields may later replace both values.
        sessionFields.put("anxss", generateSessionId());
        sessionFields.put("anxsv", generateTime());

        // this will provide the lowest install start date
        getPackageInfo();

        if (partnerId == null) {
            createPartnerId();
        }

        // The flusher is started before the legacy import, and the import is handed the same
        // flusher instance.
        dbFlusher = new ULFlusher(context);
        dbFlusher.startPeriodicFlusher();
        ULLegacyImporter.tryImport(mContext, dbFlusher);
    }

    /**
     * Creates a single logger for each process
     */
    public static synchronized UnifiedLogger getLogger(Context context) {
        // Only the first caller's context is used; later contexts are ignored once the instance
        // exists.
        if (logger == null) {
            logger = new UnifiedLogger(context);
        }
        return logger;
    }

    @Override
    public synchronized void log(Context context, EventType eventType, Map<String, String> eventDataMap) {
        log(context, eventType.toString(), eventDataMap);

    }

    @Override
    public synchronized void log(Context context, String eventName, Map<String, String> eventDataMap) {

        try {
            // The caller's Context class name becomes the event's section name ("anxs").
            String contextName = context.getClass().getName();
            // The caller's map is handed over without copying and later gets an "anxe" entry on a
            // worker thread, so it must be mutable. Exceptions from submission, such as a rejected
            // task, are swallowed so logging failures don't reach the caller.
            dbInsertExecutor.execute(new DBInsertTask(context.getApplicationContext(), contextName, eventName, eventDataMap));
        } catch (Exception e) {
        }
    }


    public ULFlusher getFlusher() {
        return dbFlusher;
    }

    private void getPackageInfo() {

        List<PackageInfo> apps = mContext.getPackageManager().getInstalledPackages(0);
        // If no packages come back, oldestInstall stays Long.MAX_VALUE and that value is what gets
        // formatted as factoryResetDatetime.
        long oldestInstall = Long.MAX_VALUE;
        String oldestInstallPackage = null;
        Map<String, String> sharedEventData = new HashMap<String, String>();

        for (PackageInfo app : apps) {
            if (app.firstInstallTime < oldestInstall) {
                oldestInstall = app.firstInstallTime;
                oldestInstallPackage = app.packageName;
            }
            // Only the entry for this app's own package supplies the install date, source
            // directory and system-app flag.
            if (mContext.getPackageName().equals(app.packageName)) {
                ApplicationInfo ai = app.applicationInfo;
                String dateStr = simpleDateFormat.format(app.firstInstallTime);

                sharedEventData.put("appInstallDatetime", dateStr);
                sharedEventData.put("aid", ai.sourceDir);
                // system app that has not been updated
                boolean isSystemApp = ((ai.flags & (ApplicationInfo.FLAG_SYSTEM
                        | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 1);
                sharedEventData.put("sa", String.valueOf(isSystemApp));
            }
        }

        sharedEventData.put("factoryResetDatetime", simpleDateFormat.format(oldestInstall));
        // Goes through setPersistentFields, so these values are saved to preferences and
        // createPartnerId is re-run, which sets partnerId during construction.
        setPersistentFields(sharedEventData, "NOT_USED");
    }

    public void setSessionFields(Map<String, String> eventDataMap, String contextName) {
        // Only the two session keys are copied; any other entries in the map are ignored.
        if (eventDataMap.containsKey("anxsv")) {
            sessionFields.put("anxsv", eventDataMap.get("anxsv"));
        }
        if (eventDataMap.containsKey("anxss")) {
            sessionFields.put("anxss", eventDataMap.get("anxss"));
        }
    }


    /**
     * Builds "^cbId^campaign"; for example a cbId of "42" and a saved refCampaignName of "spring"
     * give "^42^spring", and with neither present the result is "^^". The campaign entry is
     * removed from the in-memory map (not from preferences), so it is consumed by the first call
     * that sees it.
     */
    synchronized void createPartnerId() {
        StringBuilder partnerId = new StringBuilder();
        partnerId.append("^");
        if (APNAndroidSupport.getPartnerConfig().getCbId() != null) {
            partnerId.append(APNAndroidSupport.getPartnerConfig().getCbId());
        }
        partnerId.append("^");
        if (persistentFields.containsKey("refCampaignName")) {
            partnerId.append(persistentFields.remove("refCampaignName"));
        }
        this.partnerId = partnerId.toString();
    }

    public void setPersistentFields(Map<String, String> eventDataMap, String className) {
        storeSharedAppEventData(eventDataMap);
        createPartnerId();
    }

    private void readPersistentFields() {
        Map<String, ?> map = sharedPreferencesConsumer.getAll();
        for (String key : map.keySet()) {
            // storeSharedAppEventData writes only strings to this preferences file, so each value
            // read back is cast to String.
            persistentFields.put(key, (String) map.get(key));
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void storeSharedAppEventData(Map<String, String> eventDataMap) {

        SharedPreferences.Editor editor = sharedPreferencesConsumer.edit();
        for (Map.Entry<String, String> entry : eventDataMap.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply writes asynchronously; the in-memory map is updated right after so readers in this
        // process see the new values at once.
        editor.apply();

        persistentFields.putAll(eventDataMap);
    }

    public String generateSessionId() {
        return String.valueOf(new Random().nextInt());
    }

    public String generateTime() {
        return simpleDateFormat.format(new Date().getTime());
    }

    public void setFunnelId(String funnelId) {
        UnifiedLogger.funnelId = funnelId;
    }

    public String getFunnelId() {
        return funnelId;
    }

    /**
     * Built once and cached, so the Context and persistentFields only matter on the first call;
     * later changes to persistent fields are not reflected. A copy is returned so callers can
     * modify it freely.
     */
    public HashMap<String, String> getStaticEventProperties(Context context) {
        synchronized (this) {
            if (this.staticEventProperties == null) {
                this.staticEventProperties = new HashMap<>();
                this.staticEventProperties.put("anxa", applicationName);
                staticEventProperties.put("anxpt", "Android");
                this.staticEventProperties.put("anxpv", DeviceUtils.getOsVersion());
                this.staticEventProperties.put("platformBuildNumber", DeviceUtils.getBuildId());
                this.staticEventProperties.put("model", DeviceUtils.getDeviceModel());
                this.staticEventProperties.put("brand", DeviceUtils.getManufacturer());

                this.staticEventProperties.put("serviceProvider", DeviceUtils.getCarrier(context));
                Point screenSize = DeviceDisplayUtils.getScreenSizePixels(context);
                this.staticEventProperties.put("anxw", String.valueOf(screenSize.x));
                this.staticEventProperties.put("anxh", String.valueOf(screenSize.y));
                this.staticEventProperties.put("displaySize", DeviceDisplayUtils
                        .getStringScreenDiagonalInches(context));
                this.staticEventProperties.put("pixelDensity", DeviceDisplayUtils.getPixelDensity
                        (context));
                this.staticEventProperties.put("deviceOrientation", DeviceDisplayUtils
                        .getScreenOrientation(context).getDescription());
                this.staticEventProperties.put("anxuu", SdkUtils.getUniqueUserId(context));
                this.staticEventProperties.put("anxut", SdkUtils.getUserIdType(context));
                this.staticEventProperties.put("anxd", SdkUtils.getApplicationBuildDate(context));
                this.staticEventProperties.put("anxv", HostingAppUtils.getHostingAppVersion(context));
                String url = APNAndroidSupport.getTrackingServerURL();
                if (url != null) {
                    this.staticEventProperties.put("logpixelurl", url);
                }
                this.staticEventProperties.put("systemLanguage", LocaleManager.getDeviceLocale());
                this.staticEventProperties.put("inputLanguage", LocaleManager.getKeyboardLocale
                        (context));
                this.staticEventProperties.put("store", HostingAppUtils.getStoreName(context));
                // Added last, so a persistent field with the same key as a device property
                // replaces it.
                this.staticEventProperties.putAll(persistentFields);
            }
        }
        return new HashMap<>(this.staticEventProperties);
    }

    /**
     * Returns null when the map is null, letting the caller tell "no data" apart from an empty
     * object "{}".
     */
    public static String convertToJsonString(Map<String, String> map) {
        JSONObject jsonObject = convertToJsonObject(map);
        return jsonObject != null ? jsonObject.toString() : null;
    }

    public static JSONObject convertToJsonObject(Map<String, String> map) {
        JSONObject jsonObject = null;
        if (map != null) {
            jsonObject = new JSONObject();
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                try {
                    String key = iterator.next();
                    String value = map.get(key);
                    // Null values are stored as the string "null" rather than dropped; a key whose
                    // put throws is skipped and the rest are still converted.
                    if (value == null) {
                        value = "null";
                    }
                    jsonObject.put(key, value);
                } catch (Exception e) {
                }
            }
        }

        return jsonObject;
    }

    /**
     * Inner class, so each task reads the logger's current partnerId, sessionFields, funnelId and
     * dbFlusher at run time rather than at submission time.
     */
    public class DBInsertTask implements Runnable {
        final String sectionName;
        final String eventType;
        final Map<String, String> eventDataMap;
        private final Context context;


        public DBInsertTask(Context context, String contextName, String eventType, Map<String, String> eventDataMap) {
            this.context = context;
            this.sectionName = contextName;
            this.eventType = eventType;
            this.eventDataMap = eventDataMap;
        }

        @Override
        public void run() {
            // Lowers the worker's priority so event insertion competes less with the app's
            // foreground work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            try {

                // The event name is added to the caller's map before listeners are notified, so
                // listeners see it too.
                eventDataMap.put("anxe", eventType);
                ReportingManager.getInstance(context).notifyListeners(context, eventDataMap);

                CommonMobileEvent mobileEvent = MobileEventPrototypeFactory.getMobileEvent(context, eventType);
                convertToJsonObject(mobileEvent.commonEventMap).toString();

                if (sectionName != null) {
                    mobileEvent.commonEventMap.put("anxs", sectionName);
                }

                mobileEvent.commonEventMap.put("o", APNAndroidSupport.getPartnerConfig()
                        .getoCode());
                mobileEvent.commonEventMap.put("partnerId", APNAndroidSupport.getPartnerId());
                mobileEvent.commonEventMap.put("anxsi", APNAndroidSupport.getSubId());

                String funnelId = getFunnelId();
                if (funnelId != null) {
                    mobileEvent.commonEventMap.put("funnelId", funnelId);
                }

                mobileEvent.commonEventMap.put("anxp", partnerId);
                // Session fields are applied after the fields above and overwrite any entries with
                // the same key.
                mobileEvent.commonEventMap.putAll(sessionFields);

                // Caller-supplied data is applied after the common fields, through the event's own
                // setPartnerAttributes.
                mobileEvent.setPartnerAttributes(this.eventDataMap);

                mobileEvent.setConnectionType(context);
                String eventMapString = convertToJsonString(mobileEvent.commonEventMap);
                if (eventMapString != null) {
                    ULDbRow row = new ULDbRow(-1, eventMapString, 0, 0);
                    ULDbOperation dbOperation = ULDbOperation.getInstance(mContext);
                    dbOperation.add(row, dbFlusher);
                } else {
                    // Thrown only to reach the catch below, so a null map takes the same drop path
                    // as any other failure.
                    throw new Exception("mobileevent data is null");
                }
            } catch (Exception e) {
                // events that fail to be written are dropped
            }
        }
    }

}
