/*
 * Reads partner feature switches from the ConfigManager obtained through APNSupportFacade, held in
 * a singleton. getInstance(Context) builds it once from the application context. The no-argument
 * getInstance returns the existing instance and otherwise needs a stored context; without one it
 * throws IllegalStateException. Each feature check looks up a named optional feature in the
 * partner config and reads a boolean from its JSON. A missing feature or a JSONException makes the
 * check answer true.
 */
package com.seldedex.search.core.settings2;

import android.content.Context;

import com.seldedex.android.support.APNSupportFacade;
import com.seldedex.android.support.ConfigManager;
import com.seldedex.android.support.PartnerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureConfig {
    private static final String TAG = FeatureConfig.class.getSimpleName();
    private static Context appContext;

    private static FeatureConfig instance;
    public ConfigManager config = null;

    private FeatureConfig(Context context) {
        // Keeps the application context rather than the caller's context, since it is stored in a
        // static field.
        appContext = context.getApplicationContext();
        config = APNSupportFacade.getInstance(appContext).getConfig();
    }

    public static synchronized FeatureConfig getInstance(Context context) {
        if (instance == null) {
            instance = new FeatureConfig(context);
        }

        return instance;
    }

    public static synchronized FeatureConfig getInstance() {
        if (instance == null) {
            if (appContext != null) {
                return FeatureConfig.getInstance(appContext);
            } else {
                throw new IllegalStateException("Context and build parameters must be provided through separate " +
                        "initialize method before instance can be created.");
            }
        } else {
            return instance;
        }
    }

    /**
     * @return <code>false</code> only if the partner config's "cards" feature is disabled.
     * Returns <code>true</code> if the feature is absent or its JSON could not be read.
     */
    public final boolean isCardsEnabled() {
        PartnerConfig partnerConfig = config.getPartnerConfig();

        if (partnerConfig.doesOptionalFeatureExist("cards")) {
            JSONObject cardsJSON = partnerConfig.getFeature("cards");

            try {
                // org.json getBoolean accepts a boolean or the strings "true" and "false". A
                // missing key or any other value throws JSONException, which is caught below, so
                // the method then returns true.
                return cardsJSON.getBoolean("isEnabled");
            } catch (JSONException ex) {
                ex.getLocalizedMessage();
            }
        }
        return true;
    }

    /**
     * Returns true on every path. The useAdCard, branding and banner reads do not change the
     * result, and any JSONException they raise is caught.
     */
    public final boolean shouldUseAdCard() {
        PartnerConfig partnerConfig = config.getPartnerConfig();

        if (partnerConfig.doesOptionalFeatureExist("cards")) {
            JSONObject cardsJSON = partnerConfig.getFeature("cards");

            try {
                // Because of short-circuit evaluation, branding and banner are checked only when
                // useAdCard is true. A missing useAdCard key throws JSONException, which is
                // handled by the catch below.
                if (cardsJSON.getBoolean("useAdCard") && partnerConfig.doesOptionalFeatureExist("branding")
                        && partnerConfig.doesOptionalFeatureExist("banner")) {
                    JSONObject jsonBanner = partnerConfig.getFeature("banner");
                    if(jsonBanner != null){
                        new StringBuilder().append("=> shouldUseAdCard JSONObject jsonBanner:url ").append(jsonBanner.get("url"));
                        new StringBuilder().append("=> shouldUseAdCard JSONObject jsonBanner:onclickUrl ").append(jsonBanner.get("onclickUrl"));

                    }
                }
            } catch (JSONException ex) {
                ex.getLocalizedMessage();
            }
        }

        return true;
    }

    /**
     * @return <code>true</code> if it's enabled
     * rateThisApp is enabled by default
     * If the JSON is incorrect, the method falls through and returns true
     */
    public final boolean isRateThisAppEnabled() {
        PartnerConfig partnerConfig = config.getPartnerConfig();

        if (partnerConfig.doesOptionalFeatureExist("rateThisApp")) {
            JSONObject rateThisAppJSON = partnerConfig.getFeature("rateThisApp");

            try {
                return rateThisAppJSON.getBoolean("isEnabled");
            } catch (JSONException ex) {
                ex.getLocalizedMessage();
            }
        }

        return true;
    }

    /**
     * A constant: this always returns false and reads no configuration.
     */
    public static boolean isDefaultDisabled(){
        return false;
    }
}
