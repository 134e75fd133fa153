package com.seldedex.android.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.seldedex.android.support.http.RESTResponse;
import com.seldedex.android.support.http.RestClient;
import com.seldedex.android.support.tracking.AppAttachTracker;
import com.seldedex.android.support.util.ConfigUtils;
import com.seldedex.android.support.util.DeviceUtils;
import com.seldedex.android.support.util.FileUtils;
import com.seldedex.android.support.util.JSONUtils;
import com.seldedex.android.support.util.LocaleManager;
import com.seldedex.android.support.util.SystemPropertiesProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APNAndroidSupport {
    final static String LOG_TAG = APNAndroidSupport.class.getSimpleName();
    
    /** The default prod configuration server. */
    private static final String DEFAULT_PROD_CONFIG_SERVER = "config.example";

    /** The default dev configuration server. */
    private static final String DEFAULT_DEV_CONFIG_SERVER = "config-dev.example";
    
    /** The default prod tracking server. */
    private static final String DEFAULT_PROD_TRACKING_SERVER = "http://tracking.example/tr.gif";

    /** The default dev tracking server. */
    private static final String DEFAULT_DEV_TRACKING_SERVER = "http://tracking-dev.example/tr.gif";
    
    /** The default prod app update url. */
    private static final String DEFAULT_PROD_APP_UPDATE_URL = "http://config.example/app-update/search-widget-resizable";
    
    /** The default dev app update url. */
    private static final String DEFAULT_DEV_APP_UPDATE_URL = "http://config-dev.example/app-update/search-widget-resizable";
    
    /** The json file. */
    private static final String JSON_FILE = "configuration.json";

    /** The Constant LAST_RESPONSE. */
    private static final String LAST_RESPONSE = "last_web_response_v4";
    
    /** The Constant LAST_RESPONSE_V3. */
    private static final String LAST_RESPONSE_V3 = "last_web_response";

    /** The Constant INSTALL_REFERRER_STR. */
    private static final String INSTALL_REFERRER_STR = "install_referrer_str";

    /** The Constant LAST_REFRESH_TIME. */
    private static final String LAST_REFRESH_TIME = "last_refresh_time";
    
    /** The Constant SUB_ID. */
    private static final String SUB_ID = "sub_id";
    
    /** The Constant PARTNER_ID. */
    private static final String PARTNER_ID = "partner_id";
    
    /** The Constant PARTNER_ID_FROM_REFERRER. */
    private static final String PARTNER_ID_FROM_REFERRER = "partner_id_from_ref";
    
    /** The Constant ZTE_ID_PREFIX. */
    public static final String ZTE_ID_PREFIX = "ZTE";
    
    /** The Constant PREFS_NAME. */
    public static final String PREFS_NAME = "APN_SUPPORT_PREFS";
    
    public static final String DEFAULT_APPLICATION = "DEFAULT_APPLICATION";
    public static final String DEF_TEST_ID = "NoTest";

    
    /** The Constant CARRIER_ID_PROP. */
    private final static String CARRIER_ID_PROP = "ro.home.operator.carrierid";
    
    /** The Constant SUBID_PROP. */
    private final static String SUBID_PROP = "ro.cdma.home.operator.alpha";
    
    static volatile boolean refreshInProgress = false;
    
    /** Build param keys. */
    public static final String BUILD_TRACKING_URL = "trackingURL";
    public static final String BUILD_CONFIGURATION_SERVER = "configurationURL";
    public static final String BUILD_APP_NAME = "appName";
    public static final String BUILD_SERVER_APP_NAME = "serverAppName";
    public static final String BUILD_OEM_ID = "oemId";
    public static final String BUILD_SUB_ID = "subId";
    public static final String BUILD_APP_UPDATE_URL = "appUpdateURL";
    
    public static final String UPDATE_COMPLETE_PENDING = "update_complete_pending";
    
    private static final String ASSURANCE_WIRELESS_NAME = "Assurance Wireless";
    private static final String ASSURANCE_WIRELESS_ID = "823";
    
    public static final String TARGETING_COUNTRY = "country";
    public static final String TARGETING_SUBID = "subid";
    public static final String TARGETING_ABTESTID = "abtestId";
    
    private static Map<String, String> targeting;
    
    /** Parsed JSON config. */
    static PartnerConfig config;
    private static Map<String, List<PartnerConfigV3>> configMap;
    
    /** The m instance. */
    private static APNAndroidSupport mInstance;
    
    static Context mContext;
    static SharedPreferences sharedPrefs;
    public static boolean subIdChanged = false;
    
    private static Map<String, String> buildParams = null;
    
    /**
     * Gets the Unique Instance of APNAndroidSupport.
     * 
     * @param context the context
     * @param buildConfigParams the build parameters
     * @return the instance
     */
    public synchronized static APNAndroidSupport getInstance(Context context, Map<String, String> buildConfigParams) {
        if (mInstance == null) {
            mInstance = new APNAndroidSupport(context.getApplicationContext(), buildConfigParams);
        }
        //Refresh Config
        refreshConfig(false);
        return mInstance;
    }
    
    
    /** 
     * Sets the build parameters, so that the APN library has access to them.
     * 
     * @param myBuildParams the APN build parameters
     */
    public static void setBuildParams(Map<String, String> myBuildParams) {
        buildParams = myBuildParams;    //Set Build Params
    }

    
    /**
     * Instantiates a new aPN android support.
     * 
     * @param context the context
     * @param buildConfigParams the build parameters
     */
    private APNAndroidSupport(Context context, Map<String, String> buildConfigParams) {
        mContext=context;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        targeting = new HashMap<String, String>();
        if (buildConfigParams != null) {
            buildParams = buildConfigParams;
            if (buildParams.containsKey(BUILD_OEM_ID)) {
                //We can save the partner id from the Unified build here.
                String oemId = buildParams.get(BUILD_OEM_ID);
                if (oemId != null && !TextUtils.isEmpty(oemId)) {
                    sharedPrefs.edit().putString(PARTNER_ID, oemId).apply();
                }
            }
            if (buildParams.containsKey(BUILD_SUB_ID)) {
                //We can save the sub id from the Unified build here.
                String subId = buildParams.get(BUILD_SUB_ID);
                if (subId != null && !TextUtils.isEmpty(subId)) {
                    sharedPrefs.edit().putString(SUB_ID, subId).apply();
                }
            }
            String target = TARGETING_COUNTRY;
            if (buildParams.containsKey("targeting")) {
                target = buildParams.get("targeting");
            }
            if (target.equalsIgnoreCase(TARGETING_COUNTRY)) {
                targeting.put(target, LocaleManager.getCountry());
            } else if (target.equalsIgnoreCase(TARGETING_SUBID)) {
                targeting.put(target, getSubId());
            }
        }
        try {
            String partnerConfig = ConfigUtils.getInstance().getPartnerConfig(context);
            String previousResponse = sharedPrefs.getString(LAST_RESPONSE_V3, null);
            if (partnerConfig != null) { //Got Updated Config back
                try {
                    parseAndMapJSON(new JSONObject(partnerConfig));
                } catch (JSONException e) {
                    partnerConfig = null; //Saved config is corrupt, read the default one below.
                }
            }
            if (partnerConfig == null) {
                JSONObject json = getDefaultConfig(); //Nothing found, lets read the default config.json file.
                parseAndMapJSON(json);
                if (previousResponse != null) {
                    //Saved config was missing, lets take the ocode from the last V3 response from the Web
                    JSONObject previousJson = new JSONObject(previousResponse);
                    configMap = new HashMap<String, List<PartnerConfigV3>>();
                    parseAndMapV3JSON(previousJson);
                    PartnerConfigV3 configV3 = getPartnerConfigv3(getPartnerId());
                    if (configV3 != null) {
                        replaceOcodeFromV3(configV3);
                    }
                    sharedPrefs.edit().putString(LAST_RESPONSE_V3, null).apply();
                }
            }
           
            //Load the newer JSON from Web.
            refreshConfig(false);
        } catch (JSONException e) {
            // Keep whatever config was parsed so far.
        } catch (IOException e) {
            // Keep whatever config was parsed so far.
        }
    }
    
    /**
     * Forces the Partner Config to be refreshed from the configuration server,
     * regardless of the last refresh time. The refresh runs in a background thread.
     */
    public static void forcePartnerConfigUpdate() {
        refreshConfig(true);
    }

    /**
     * Read the saved default configuration (configuration.json) from Assets Folder.
     * 
     * @return the default config
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws JSONException Signals that JSON exception has occurred.
     */
    private static JSONObject getDefaultConfig() throws IOException, JSONException {
        InputStream inputStream = mContext.getAssets().open(JSON_FILE);
        String text = FileUtils.readFromInputStream(inputStream);
        return new JSONObject(text);
    }

    /**
     * Parses and maps JSON.
     *
     * @param json the json
     * @throws JSONException Signals that an JSON parse exception has occurred.
     */
    static void parseAndMapJSON(JSONObject json) throws JSONException {
        config = new PartnerConfig(mContext, json);
    }
    
    /**
     * Fetches the configuration from the configuration server in a background thread
     * when the refresh interval has passed, or always when forced.
     * 
     * @param force refresh even if the refresh interval has not passed
     */
    private static synchronized void refreshConfig(boolean force) {
      //Grab server config if it's time to refresh
        //For Debug(testing) builds, it will check every 5 minutes, production onced-daily
        if (!refreshInProgress) {
        int oneDay = 24 * 60 * 60 * 1000;
        int fiveMinutes = 5 * 60 * 1000;
        boolean isDebug = ((mContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        int refreshInterval = (isDebug ? fiveMinutes : oneDay);
        
        long lastRefreshTime = sharedPrefs.getLong(LAST_REFRESH_TIME, 0);
        long lastCheckedConfig = System.currentTimeMillis() - lastRefreshTime;
        if (!(lastCheckedConfig > refreshInterval) && !force) {
            return;
        }
        
        //Refresh Config
        refreshInProgress = true;
        Thread refreshThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                RestClient restClient = new RestClient(mContext);
                String url = null;
                
                try {
                    url = getConfigURI();
                    
                    //Execute HTTP Get Request
                    RESTResponse restResponse = restClient.getRestJson(url);
                    
                    if (restResponse.getStatusCode() == 200) { //Success
                        //check if the cbId changed
                        String oldCbID = config == null ? null : config.getCbId();
                        parseAndMapJSON(restResponse.getBody());
                        //Commit JSON to prefs
                        ConfigUtils.getInstance().saveConfigFile(mContext, restResponse.getBody().toString());
                        
                        //Renew partner ID on cbid change
                        if (oldCbID != null && !(oldCbID.equalsIgnoreCase(config.getCbId()))) {
                            UnifiedLogger.getLogger(mContext).createPartnerId();
                        }
                        
                        
                        //Save the Last-Checked Config Time
                        sharedPrefs.edit().putLong(LAST_REFRESH_TIME, System.currentTimeMillis()).apply();
                        
                        //Notify ConfigManager listeners that the Config has changed
                        ConfigManager.getInstance(mContext).notifyListeners();
                       
                    }
                } catch (IllegalArgumentException e) {
                    // Refresh failed; it is retried on a later call.
                } catch (JSONException e) {
                    // Refresh failed; it is retried on a later call.
                } catch (IOException e) {
                    // Refresh failed; it is retried on a later call.
                }
                refreshInProgress = false;
                
            }
        });
        refreshThread.start();
        } //If not already in progress
    }
    
    /**
     * Gets the partnerId from either the AppAttach tracker, the install referrer,
     * the OEM-ID in the Build parameters, the saved preferences or the configuration default.
     * 
     * @return Partner Id
     */
    public static String getPartnerId() {
        String partnerID = AppAttachTracker.getInstance(mContext).getAppAttachTrackerID();
        if (partnerID == null || TextUtils.isEmpty(partnerID)) {
            //Try to grab it from the saved shared-preferences First
            partnerID = sharedPrefs.getString(PARTNER_ID_FROM_REFERRER, null);
            if (partnerID != null && !TextUtils.isEmpty(partnerID)) {
                //Update PARTNER_ID Preference as well.
                sharedPrefs.edit().putString(PARTNER_ID, partnerID).apply();
            } else {
                //If not found, check the buildParams - for CUSTOM or Unified SDK builds
                if (buildParams != null && buildParams.containsKey(BUILD_OEM_ID)) {
                    partnerID = buildParams.get(BUILD_OEM_ID);
                    if (partnerID != null && !TextUtils.isEmpty(partnerID)) {
                        //Update PARTNER_ID Preference.
                        sharedPrefs.edit().putString(PARTNER_ID, partnerID).apply();
                        return partnerID;
                    }
                }
                //Still not found, so lets check the saved preference, then the configuration
                partnerID = sharedPrefs.getString(PARTNER_ID, null);
                if (partnerID == null || TextUtils.isEmpty(partnerID)) {
                    partnerID = ConfigUtils.getInstance().getPartnerId();
                }
            }
        }
        
        return partnerID;
    }
    
    /**
     * Gets the sub Id.
     * 
     * @return the sub Id
     */
    public static String  getSubId() {
        String subId = null;
        
        //Check the build parameters
        if ((buildParams != null) && (buildParams.containsKey(BUILD_SUB_ID))) {
            subId = buildParams.get(BUILD_SUB_ID);
            if ((subId != null) && (!TextUtils.isEmpty(subId))) {
                return subId;
            }
        }
        
        //Check if we already have a saved value for this
        String sub_id = sharedPrefs.getString(SUB_ID, null);
        
        //Check if it's a ZTE device, and read value from the device properties
        if (isZTE()) {
            subId = getZTESubId();
          //Determine if subId Changed
            if (((sub_id != null) && (!sub_id.equals(subId)))  || ((subId != null) && (!subId.equals(sub_id)))) {
                subIdChanged = true;
                sharedPrefs.edit().putString(SUB_ID, subId).apply();
            }
        } else { //Check if we read if from settings earlier (for non-ZTE)
            if (sub_id != null && !TextUtils.isEmpty(sub_id)) {
              subId = sub_id;
            } else if (isZTE()){
                //Not found in settings, lets check if it's ZTE and read it from the properties. 
                subId = getZTESubId();
            } else { //Nothing found in settings, and it's not ZTE, so lets see what's in the config file. 
                subId = ConfigUtils.getInstance().getSubId();
            }
        }
        
        return subId;
    }
    
    private static String getZTESubId(){
        //Check if it's a ZTE device, and read value from the device properties
        String subId = SystemPropertiesProxy.get(SUBID_PROP, null);
      //Firstly, lets check if the ID is a valid one
        if (subId == null) {
            return null;
        } else {
            //If it's virgin mobile, check if it's actually assurance
            if (subId.toLowerCase().startsWith("virgin")) {
                String carrier =  SystemPropertiesProxy.get(CARRIER_ID_PROP, null);            
                if ((carrier != null) && (carrier.equals(ASSURANCE_WIRELESS_ID))) {
                    subId = ASSURANCE_WIRELESS_NAME;
                }
            }
            String strRegex="[^a-zA-Z\\d]";
            subId = subId.replaceAll(strRegex, "");
            subId = subId.toLowerCase();
            //Commit SubID in Prefs
            sharedPrefs.edit().putString(SUB_ID, subId).apply();
            return subId;
        }
    }
    
    public static boolean isZTE() {
        String partnerID = getPartnerId();
        if ((partnerID != null) && (partnerID.toUpperCase().startsWith(ZTE_ID_PREFIX))) {
            return true;
        }
        return false;
    }
    /**
     * Gets the Target String to be used for Config Server API.
     * 
     * @return the targets as a JSON string
     */
    private static String getTargetForAPI() {
        Map<String, String> targets = new HashMap<String, String>();
        if (targeting.containsKey(TARGETING_SUBID)) {
            targets.put("all", "true");
        } else {
            targets.put(TARGETING_COUNTRY, "serverLookup");
            if (targeting.containsKey(TARGETING_ABTESTID)) {
                targets.put(TARGETING_ABTESTID, targeting.get(TARGETING_ABTESTID));
            }
        }
        return JSONUtils.mapToJson(targets).toString();
    }

    private static boolean isAppAttach() {
        boolean retval = false;
        
        String trackerId = AppAttachTracker.getInstance(mContext).getAppAttachTrackerID();
        if ( (trackerId != null) && (!TextUtils.isEmpty(trackerId)) ) {
            retval = true;
        }
        
        return retval;
    }
 
    /**
     * Gets the configuration uri.
     * 
     * @return the configuration uri
     */
    static String getConfigURI() {
        
        //Retrieve environment setting
        String configuration_server_url = getConfigurationServerURL();
        
        Uri.Builder uriBuilder = new Uri.Builder();
        String partnerId = getPartnerId();
        String server_app_name = "unknown";
        if ((buildParams != null) && (buildParams.containsKey(BUILD_SERVER_APP_NAME))) {
            server_app_name = buildParams.get(BUILD_SERVER_APP_NAME);
            if ((server_app_name == null) || TextUtils.isEmpty(server_app_name)){
                server_app_name = "unknown";
            }
        } 
        uriBuilder.scheme("https").encodedAuthority(configuration_server_url)
        .appendPath("configuration-api")
        .appendPath("configuration")
        .appendPath(server_app_name) //AppName
        .appendPath(DeviceUtils.getManufacturer()) //Manufacturer
        .appendPath(DeviceUtils.getDeviceModel()) //Device Model
        ; 
    
        //Check if this is AppAttach so far, and make a call to "business logic" API
        if (isAppAttach()) {
            uriBuilder.appendPath("appattach");
        }
        
        uriBuilder.appendPath(partnerId);
        
        //Response Version param
        uriBuilder.appendQueryParameter("v", "4").appendQueryParameter("carrier", DeviceUtils.getCarrier(mContext))
                  .appendQueryParameter("os_version", DeviceUtils.getOsVersion())
                  .appendQueryParameter("lang", LocaleManager.getDeviceLocale())
                  .appendQueryParameter("user_id", SdkUtils.getUniqueUserId(mContext));
                  
        String app_version="0.0";
        if ((buildParams != null) && (buildParams.containsKey("VERSION_NAME"))) {
            app_version = buildParams.get("VERSION_NAME");
        }
        uriBuilder.appendQueryParameter("app_version", app_version);
        
        String targetSubId = getSubId();
        if ((targetSubId != null) && (!TextUtils.isEmpty(targetSubId))) {
            uriBuilder.appendPath(targetSubId);
        }               
        
        
        
        //Lets attach the referrer params also
        String qStr = sharedPrefs.getString(INSTALL_REFERRER_STR, "");
        if (!TextUtils.isEmpty(qStr)) {
            Map <String, String> params = new HashMap<String, String>();
            String[] qParams = qStr.split("&");
            for (String str : qParams) {
                String[] param = str.split("=");
                if (param != null && param.length == 2) {
                    params.put(param[0], param[1]);
                }
            }
            JSONObject jsonParamsMap = JSONUtils.mapToJson(params);
            uriBuilder.appendQueryParameter("ref_params", jsonParamsMap.toString());
        }
        
        uriBuilder.appendQueryParameter("target", getTargetForAPI());
        
        return uriBuilder.toString();
    }
    
    /**
     * Gets the app name.
     * 
     * @return the app name
     */
    public static String getAppName() {
        String app_name;
        
        //Check build parameters
        if ((buildParams != null) && (buildParams.containsKey(BUILD_APP_NAME))) {
            app_name = buildParams.get(BUILD_APP_NAME);
            if ((app_name != null) && (!TextUtils.isEmpty(app_name))) {
                return app_name;
            }
            
        }
        
        return "unknown";
    }
    
    /**
     * Gets the tracking server url.
     * 
     * @return the tracking server url
     */
    public static String getTrackingServerURL() {
        String retval = null;
        //Retrieve environment setting
        boolean isDebug = ((mContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (isDebug) {
            retval = DEFAULT_DEV_TRACKING_SERVER;
        } else {
            retval = DEFAULT_PROD_TRACKING_SERVER;
        }
        
        //Check overwrite it with build parameters
        if ((buildParams != null) && (buildParams.containsKey(BUILD_TRACKING_URL))) {
            String tracking_url = buildParams.get(BUILD_TRACKING_URL);
            if ((tracking_url != null) && (!TextUtils.isEmpty(tracking_url))) {
                return tracking_url;
            }
        }
        
        return retval;
    }
    
    /**
     * Gets the configuration server url.
     * 
     * @return the configuration server url
     */
    public static String getConfigurationServerURL() {
        String retval = null;
        //Retrieve environment setting
        boolean isDebug = ((mContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (isDebug) {
            retval = DEFAULT_DEV_CONFIG_SERVER;
        } else {
            retval = DEFAULT_PROD_CONFIG_SERVER;
        }
        
        //Check overwrite it with build parameters
        if ((buildParams != null) && (buildParams.containsKey(BUILD_CONFIGURATION_SERVER))) {
            String configuration_url = buildParams.get(BUILD_CONFIGURATION_SERVER);
            if ((configuration_url != null) && (!TextUtils.isEmpty(configuration_url))) {
                return configuration_url;
            }
        }
        
        return retval;
    }
    
    
    /**
     * Gets the app update url.
     * 
     * @return the app update url
     */
    public static String getAppUpdateURL() {
        String retval = null;
        
        //Retrieve environment setting
        boolean isDebug = ((mContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (isDebug) {
            retval = DEFAULT_DEV_APP_UPDATE_URL;
        } else {
            retval = DEFAULT_PROD_APP_UPDATE_URL;
        }
        
      //Check overwrite it with build parameters
        if ((buildParams != null) && (buildParams.containsKey(BUILD_APP_UPDATE_URL))) {
            String app_update_url = buildParams.get(BUILD_APP_UPDATE_URL);
           
            if ((app_update_url != null) && (!TextUtils.isEmpty(app_update_url))) {
                return app_update_url;
            }
        }
        return retval;
    }
    
    /**
     * Gets the parsed, current JSON configuration.
     * 
     * @return the parsed, current JSON configuration
     */
    public static PartnerConfig getPartnerConfig() {
        refreshConfig(false);
        return config;
    }
    
    /**
     * This method is used to replace the ocode from the V3 config.
     * @param configV3 PartnerConfigV3 object.
     */
    public static void replaceOcodeFromV3(PartnerConfigV3 configV3) {
        if(config != null) {
            config.setoCode(configV3.getoCode());
        }
    }
    /**
     * Checks if is sub id changed.
     * 
     * @return true, if is sub id changed
     */
    public static boolean isSubIdChanged() {
        return subIdChanged;
    }
    
    public static Map<String, String>  getTargeting() {
        String deftestId = DEF_TEST_ID;
        String abTestId = sharedPrefs.getString(TARGETING_ABTESTID, deftestId);
        if (!deftestId.equalsIgnoreCase(abTestId)) {
            targeting.put(TARGETING_ABTESTID, abTestId);
        }
        return targeting;
    }
    
    public static void addABTestTargeting(String abTestId) {
        if (!DEF_TEST_ID.equalsIgnoreCase(abTestId)) {
            targeting.put(TARGETING_ABTESTID, abTestId);
            sharedPrefs.edit().putString(TARGETING_ABTESTID, abTestId).apply();
        } else {
            if (sharedPrefs.contains(TARGETING_ABTESTID)) {
                sharedPrefs.edit().remove(TARGETING_ABTESTID).apply();
            }
        }
    }
    
    /**
     * Gets the parsed, current JSON configuration.
     * 
     * @param partnerId the partner id
     * @return the parsed, current JSON configuration
     */
    @Deprecated
    public PartnerConfig getPartnerConfig(String partnerId) {
        return config;
    }
    
    /**
     * Parses the v3 version of the Json.
     * @param json the V3 response
     */
    private static void parseAndMapV3JSON (JSONObject json)  {
        try {
            JSONArray jsonArray = json.getJSONObject("configJson").getJSONArray("partners");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id").toUpperCase();
                String oCode = jsonObject.getString("ocode");
                String manufacturer = jsonObject.getString("device_manufacturer");
                String model = jsonObject.getString("device_model");
                PartnerConfigV3 mConfig = new PartnerConfigV3(id, oCode, model, manufacturer);
                List<PartnerConfigV3> list = configMap.get(id);
                if(list == null) {
                    list = new ArrayList<PartnerConfigV3>();
                    configMap.put(id, list);
                }
                list.add(mConfig);
            }
        } catch (Exception e) {
            // Ignore a malformed V3 config.
        }
    }
    /**
     * Returns the V3 config for corresponding to the partner id.
     * An exact manufacturer and model match wins, then the last manufacturer match,
     * then the first entry of the partner; otherwise it falls back to the
     * manufacturer-model or manufacturer entries.
     * @param id the partner id
     * @return the matching V3 config, or null
     */
    public static PartnerConfigV3 getPartnerConfigv3(String id) {
        String partnerId = id;
        PartnerConfigV3 mConfig=null;
        if(TextUtils.isEmpty(partnerId)) {
            partnerId="";
        } else {
            partnerId = partnerId.toUpperCase() ;
        }
        String manufacturer = DeviceUtils.getManufacturer().toUpperCase();
        String model = DeviceUtils.getDeviceModel().toUpperCase();
        String manufacturer_model = manufacturer+"-"+model;
        if( configMap.containsKey(partnerId)) {
            mConfig = configMap.get(partnerId).get(0);
            for(PartnerConfigV3 config : configMap.get(partnerId)) {
                if(config.getManufacturer().equalsIgnoreCase(manufacturer)) {
                    mConfig = config;
                    if(config.getModel().equalsIgnoreCase(model)) {
                        break;
                    }
                } 
            }
        } else if( configMap.containsKey(manufacturer_model)) {
            mConfig = configMap.get(manufacturer_model).get(0);
        } else if ( configMap.containsKey(manufacturer)) {
            mConfig = configMap.get(manufacturer).get(0);
        } 
       return mConfig;
    }
}
