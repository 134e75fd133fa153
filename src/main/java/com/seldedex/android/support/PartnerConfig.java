/*
 * Parses a partner JSON configuration once, in the constructor, into search, language, tracking
 * and optional-feature settings, and builds the search request URL from them. A feature value may
 * be a single object or an array of variants. getFeature resolves an array by converting it with
 * toList and choosing the variant whose "target" rules match the map from
 * APNAndroidSupport.getTargeting. Search, tracking and leanplum are resolved while parsing, but
 * optional features are resolved at each getFeature call. getUrl joins the parsed oCode and url
 * with device data read on every call.
 */
package com.seldedex.android.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.seldedex.android.support.util.CommonUtils;
import com.seldedex.android.support.util.DeviceUtils;
import com.seldedex.android.support.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerConfig {

	private static final String TAG = PartnerConfig.class.getSimpleName();
	/**
	 * Used only by getUrl, to read shared preferences and device details.
	 */
	private Context context;
    /**
     * Starts as the search feature's "ocode"; setoCode can replace it, and getUrl reads it through
     * getoCode on each call.
     */
    private String oCode;
    /**
     * Search URL template; getUrl overwrites its last two characters, so it must be at least two
     * characters long.
     */
    private String url;
    private String defaultLang;
    private String ssGlobalUrl;
    /**
     * Key-to-URL pairs copied from ss.urls; it is empty, not null, when that key is absent.
     */
    private Map<String, String> ssUrls;
    /**
     * Raw JSONObject or JSONArray values, left unresolved so targeting is evaluated when
     * getFeature(String) is called.
     */
    private Map<String, Object> optionalFeatures;
    /**
     * Null unless the resolved tracking feature has a "cbid"; getUrl adds the cb parameter only
     * when it is set.
     */
    private String cbId;
    private boolean leanplumEnabled;
    /**
     * The full configuration as passed in, returned unchanged by getJsonObject.
     */
    private JSONObject jsonObject;

    /**
     * Replaces the oCode parsed from the search feature; later getUrl calls use the new value.
     */
    public void setoCode(String oCode) {
		this.oCode = oCode;
	}

	/**
	 * "features", "optionalFeatures" and "ss" with "defaultLang" are read with getJSONObject and
	 * getString, so a configuration lacking any of them makes this constructor throw
	 * JSONException.
	 */
	public PartnerConfig(Context ctx, JSONObject jo) throws JSONException {
        context = ctx;
        jsonObject = jo;


        // Copied into a map so getFeature can resolve each entry by name, whether it is an object
        // or a targeted array.
        Map<String, Object> featuresMap = new HashMap<String, Object>();
        JSONObject featuresJo = jo.getJSONObject("features");
        Iterator<?> itFeature = featuresJo.keys();
        
        while (itFeature.hasNext()) {
        	String key = (String)itFeature.next();
        	Object value = featuresJo.get(key);
        	featuresMap.put(key, value);
        }
        
        JSONObject joSearch = getFeature(featuresMap, "search");
        oCode = joSearch.getString("ocode");
        url = joSearch.getString("url");
        
        JSONObject ssJO = featuresJo.getJSONObject("ss");
        defaultLang = ssJO.getString("defaultLang");
        if (ssJO.has("globalUrl")) {
        	ssGlobalUrl = ssJO.getString("globalUrl");
        	// Only the language part of the default locale, for example "en", is passed to
        	// CommonUtils.replace under the key "language".
        	String language = Locale.getDefault().getLanguage();
			Map<String, String> replaceMap = new HashMap<String, String>();
			replaceMap.put("language", language);
			ssGlobalUrl = CommonUtils.replace(ssGlobalUrl, replaceMap);
        }else {
        	ssGlobalUrl = null;
        }
        ssUrls = new HashMap<String, String>();
        
        if (ssJO.has("urls")) {
	        JSONObject ssUrlsObject = ssJO.getJSONObject("urls");
	        Iterator<?> iterator = ssUrlsObject.keys();
	        while (iterator.hasNext()) {
	        	String key = (String)iterator.next();
	        	String value = ssUrlsObject.getString(key);
	        	ssUrls.put(key, value);
	        }
        }
        
        cbId = null;
        if (featuresJo.has("tracking")) {
	        // Wrapped in a one-entry map so getFeature applies the same object-or-targeted-array
	        // resolution used for featuresMap.
	        Map<String, Object> trackingMap = new HashMap<String, Object>();
	        trackingMap.put("tracking", featuresJo.get("tracking"));
	        JSONObject joTrack = getFeature(trackingMap, "tracking");
	        if (joTrack != null && joTrack.has("cbid")) {
	        	cbId = joTrack.getString("cbid");
	        }
        }
        
        // Leanplum counts as enabled unless a leanplum feature resolves to an object; then its
        // "enabled" value must be present and decides.
        leanplumEnabled = true;
        JSONObject joLeanplum = getFeature(featuresMap, "leanplum");
        if (null!=joLeanplum) {
        	leanplumEnabled =  joLeanplum.getBoolean("enabled");
        }
        
        

        // Copied as raw values; getFeature(String) resolves them later against the targeting in
        // effect at that time.
        optionalFeatures = new HashMap<String, Object>();

        JSONObject optionalFeaturesJo = jo.getJSONObject("optionalFeatures");
        Iterator<?> optionalFeaturesIte = optionalFeaturesJo.keys();
        while (optionalFeaturesIte.hasNext()) {
        	String key = (String)optionalFeaturesIte.next();
        	Object value = optionalFeaturesJo.get(key);
        	optionalFeatures.put(key, value);
        }
    }
    
    public JSONObject getJsonObject() {
		return jsonObject;
	}

	public String getoCode() {
        return oCode;
    }
    
    /**
     * Rebuilt on every call, so changes to oCode, the stored advertising id, the sub id and device
     * data show up each time.
     */
    public String getUrl() {
    	StringBuilder sb = new StringBuilder(url);
    	// Example: url "abc?xy" with oCode "77" becomes "abc?o=77". A url shorter than two
    	// characters makes replace throw.
    	int lastIndex = sb.length();
    	// the last two characters of the template are replaced by the oCode parameter
    	sb.replace(lastIndex -2, lastIndex, "o=" + getoCode());
    	
    	// The advertising id is read under "adId" from the named preference file. It is appended
    	// unencoded and is "NotAvailable" when never stored.
    	SharedPreferences pref = context.getSharedPreferences("com.offercast.android.sdk.system.analytics.tracking.COMMON", Context.MODE_PRIVATE);
    	String idfa = pref.getString("adId", "NotAvailable");
    	
    	// Carrier, brand, model and build id are URI-encoded; deviceId, platformVersion and uuid
    	// are appended as they are.
    	sb.append("&mgct=wid")
    		.append("&deviceId=" + idfa)
    		.append("&serviceProvider=" + Uri.encode(DeviceUtils.getCarrier(context.getApplicationContext())))
    		.append("&brand=" + Uri.encode(DeviceUtils.getManufacturer()))
    		.append("&model=" + Uri.encode(DeviceUtils.getDeviceModel())) 
    		.append("&platformVersion=" + DeviceUtils.getOsVersion()) 
    		.append("&platformBuildNumber=" + Uri.encode(DeviceUtils.getBuildId())) 
    		.append("&uuid=" + SdkUtils.getUniqueUserId(context.getApplicationContext()));
    	
        // The buid and cb parameters appear only when their values are non-null.
        String subId = APNAndroidSupport.getSubId();
        if (null!=subId) {
	    	sb.append("&buid=" + subId);
        }
        if (null!=cbId) {
        	
        	sb.append("&cb=" + cbId);
        }
        // Ends with an empty q parameter, so a search term appended to the returned string becomes
        // its value.
        return sb.append("&q=").toString();
    }
    
    public String getDefaultLang() {
		return defaultLang;
	}

	public Map<String, String> getSsUrls() {
		return ssUrls;
	}

	public String getSsGlobalUrl() {
		return ssGlobalUrl;
	}

    /**
     * Checks only that the key exists; getFeature can still return null for it when no targeted
     * variant matches.
     */
    public boolean doesOptionalFeatureExist(String feature) {
        return optionalFeatures.containsKey(feature);
    }
    
    public JSONObject getFeature(String feature) {
    	return getFeature(optionalFeatures, feature);
    }
    
    /**
     * Returns null when the name is absent and returns a JSONObject value as is. Any other value
     * is treated as an array of variants and chosen by filterComponentByTarget; a conversion or
     * cast failure there is swallowed and gives null.
     */
    public JSONObject getFeature(Map<String, Object> features, String feature) {
    	// Targeting is fetched on each call, even before the presence check.
    	Map<String, String> config = APNAndroidSupport.getTargeting();
    	JSONObject result = null;

        if (!features.containsKey(feature)) {
        	return null;
        }
        Object o = features.get(feature);
		if (o instanceof JSONObject) {
			result = (JSONObject)o;
		}else{
			try {
				List<?> featureList = toList((JSONArray)o);
		        result = filterComponentByTarget(featureList, config);
			}catch (Exception e) {
			}
		}

        return result;
    }
    
    /**
     * Scans entries in order until one fully matches. An entry without "target" becomes the
     * fallback but does not stop the scan, so a later untargeted entry replaces it and a matching
     * targeted entry beats both. Example: [{url:a}, {target:{country:[US]}, url:b}] gives b when
     * targeting has country=US and a when it has country=DE.
     */
    private JSONObject filterComponentByTarget(List<?> features, Map<String, String> config) {
    	JSONObject result = null;
        boolean found = false;
        
        for (Iterator<?> iterator=features.iterator(); iterator.hasNext() && !found;) {
            Map<String, Object> feature = (Map<String, Object>) iterator.next();
            if (!feature.containsKey("target"))
            {
                result = JSONUtils.mapToJson(feature);
                continue;
            }
            // A targeted entry matches only if every target key is present in config and that
            // key's list contains the config value.
            Map<String, ArrayList<String>> targetMap = (Map<String, ArrayList<String>>)feature.get("target");
            Iterator<String> iteratorTarget = targetMap.keySet().iterator();
            while (iteratorTarget.hasNext()) 
            {
                String targetKey = iteratorTarget.next();
                ArrayList<String> targetValues = targetMap.get(targetKey);
                String configValue = config.get(targetKey);
                // For "subid" in any letter case, the value compared is
                // APNAndroidSupport.getSubId, but the exact key must still be present in config.
                if (targetKey.equalsIgnoreCase("subid")) {
                	configValue = APNAndroidSupport.getSubId();
                }
                if (config.keySet().contains(targetKey) && targetValues.contains(configValue)) 
                {
                    // The match is recorded only after the last key passes; an empty target map
                    // never matches and leaves the earlier result in place.
                    if (!iteratorTarget.hasNext()) 
                    {
                        found = true;
                        result = JSONUtils.mapToJson(feature);
                    }
                }else {
                	// One failing key rejects this entry, and the outer loop moves on to the next.
                	found = false;
                	break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Recursively turns nested objects and arrays into HashMap and ArrayList, so targeting lists
     * support contains and map lookups; other values pass through as they are.
     */
    private Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<?> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
   
    /**
     * Keeps array order, which sets precedence in filterComponentByTarget.
     */
    private List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            
            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

	public String getCbId() {
		return cbId;
	}

	public boolean isLeanplumEnabled() {
		return leanplumEnabled;
	}

	@Deprecated
	public String getoCode(String category) {
		return oCode;
	}
	
	@Deprecated
    public String getName() {
    	return APNAndroidSupport.getPartnerId();
    }
    
    @Deprecated
    public boolean isFeatureBrandingSupported() {
    	return doesOptionalFeatureExist("branding");
    }
    
    @Deprecated
    public boolean isFeatureBannerSupported() {
        return doesOptionalFeatureExist("banner");
    }
    
    @Deprecated
    public String getFeatureBannerUrl() {
    	// Returns null when there is no banner, when it resolves to no variant, or when "url" is
    	// missing; the JSONException is dropped.
    	if (doesOptionalFeatureExist("banner")){
		    String url = null;
		    JSONObject jo = getFeature("banner");
		    try {
				url = jo == null ? null : jo.getString("url");
			} catch (JSONException e) {
				e.getLocalizedMessage();
			}
		    return url;
    	}else {
    		return null;
    	}
    }

    @Deprecated
    public String getFeatureBannerOnClickUrl() {
    	// Uses the same resolution as getFeatureBannerUrl but reads "onclickUrl".
    	if (doesOptionalFeatureExist("banner")){
	    	String clickUrl = null;
	        JSONObject jo = getFeature("banner");
	        try {
				clickUrl = jo == null ? null : jo.getString("onclickUrl");
			} catch (JSONException e) {
				e.getLocalizedMessage();
			}
	        return clickUrl;
    	}else {
    		return null;
    	}
    	
    }
}
