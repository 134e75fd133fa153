/*
 * Handles the install-referrer broadcast. It stores the raw referrer and turns its query-style
 * parameters into campaign fields. It attaches those fields, and the tracker ID when one exists,
 * as persistent logger fields, then logs an InstallReferrerReceived event. Whatever the intent
 * holds, it then schedules the heartbeat alarm and forces a partner config update.
 */
package com.seldedex.android.support.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.seldedex.android.support.APNAndroidSupport;
import com.seldedex.android.support.UnifiedLogger;
import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.reporting.HeartBeatReport;

import java.util.HashMap;
import java.util.Map;

/**
 * This broadcast receiver receives the install referrer of the app.
 */
public class APNTrackingReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = APNTrackingReceiver.class.getSimpleName();
    public static final String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
    private static final String PARTNER_ID = "partner_id";
    private static final String PARTNER_ID_FROM_REFERRER = "partner_id_from_ref";

    private String trackingUrl;
    /**
     * Holds the partner config oCode last read by parseReferrer; it is written only when the
     * referrer carries partner_id.
     */
    private String oCode;

    
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrerString = intent.getStringExtra("referrer");
		// Both a non-null referrer extra and the INSTALL_REFERRER action are required; otherwise
		// the referrer handling is skipped, but the two calls at the end of the method still run.
		if (referrerString != null && INSTALL_REFERRER_ACTION.equals(intent.getAction())) {
			// The config request sends these as ref_params.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("install_referrer_str", referrerString).apply();
			Map<String, String> referrerParams = parseReferrer(referrerString, context.getApplicationContext());
			String tag = APNAndroidSupport.getAppName();
			UnifiedLogger logger = UnifiedLogger.getLogger(context.getApplicationContext());
			logger.setPersistentFields(referrerParams, tag);
			
			String appTrackerId = AppAttachTracker.getInstance(context.getApplicationContext()).getAppAttachTrackerID();
			// The tracker ID is saved under partner_id and is also added to the logger as
			// partnerId, in a second setPersistentFields call made after the referrer fields.
			if (appTrackerId != null && !TextUtils.isEmpty(appTrackerId)) {
				PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString(PARTNER_ID, appTrackerId)
				.apply();
				
				HashMap<String,String> hashMap = new HashMap<String, String>();
				hashMap.put("partnerId", appTrackerId);
				logger.setPersistentFields(hashMap, tag);
			}
			
			logger.log(context,
					EventType.InstallReferrerReceived, referrerParams);
		}
		HeartBeatReport.setHeartBeatAlarm(context);
		APNAndroidSupport.forcePartnerConfigUpdate();
	}

    /**
     * Splits on "&" and then "=", keeping only pairs with exactly one "=", so "a=b=c" and "a=" are
     * dropped. Each of the five ref* names is always in the result, holding null when its utm_ key
     * is missing. Example: "utm_source=g&partner_id=7&o=x" gives refCampaignSource=g with the
     * other four null, saves "7" under partner_id_from_ref, sets o to the config oCode and then
     * replaces it with "x".
     */
    private Map<String, String> parseReferrer(String referrerString, Context context) {
        Map<String, String> trackingParamNames = new HashMap<String, String>();
        trackingParamNames.put("utm_campaign", "refCampaignName");
        trackingParamNames.put("utm_source", "refCampaignSource");
        trackingParamNames.put("utm_medium", "refCampaignMedium");
        trackingParamNames.put("utm_term", "refCampaignTerm");
        trackingParamNames.put("utm_content", "refCampaignContent");
        Map<String, String> referrerMap = new HashMap<String, String>();
        String[] params = referrerString.split("&");

        for (String param : params) {
            String[] pair = param.split("=");
            if (pair.length == 2) {
                referrerMap.put(pair[0], pair[1]);
            }
        }
        Map<String, String> installReferrerMap = new HashMap<String, String>();
        for (String key : trackingParamNames.keySet()) {
        	installReferrerMap.put(trackingParamNames.get(key), referrerMap.get(key));
		}
        if(referrerMap.containsKey(PARTNER_ID)){
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putString(PARTNER_ID_FROM_REFERRER, referrerMap.get(PARTNER_ID)).commit();
            oCode = APNAndroidSupport.getPartnerConfig().getoCode();
            installReferrerMap.put("o", oCode);
        }
        // This runs after the partner_id branch, so an "o" taken from the referrer wins over the
        // config oCode.
        if (referrerMap.containsKey("o")){
        	installReferrerMap.put("o", referrerMap.get("o"));
        }
        return installReferrerMap;
    }
}
