package com.seldedex.android.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seldedex.android.support.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 *
 * Cloneable event whose prototypes are cached by MobileEventPrototypeFactory.
 */
public class CommonMobileEvent implements Cloneable{

    /***
     * Unique Event name's to identify different Events.
     */
    public static final String UL_KEY_EVENT_NAME = "anxe";

    /***
     * Unique Event ID.
     */
    public static final String UL_KEY_EVENT_ID = "anxi";

    /***
     * Random number from 0 to 99 for identifying retransmissions .
     */
    public static final String UL_KEY_RANDOM = "anxr";

    /***
     * Sequence value, taken from the millisecond field of the current time.
     */
    public static final String UL_KEY_SEQUENCE = "anxsq";

    /***
     * Time on the device when event fired, in UTC.
     */
    public static final String UL_KEY_MOBILE_DATETIME = "mobileDateTime";

    /***
     * Time on the device of first event fired.
     */
    public static final String UL_FIRST_EVENT = "anxfv";

    /***
     * Funnel id.
     */
    public static final String UL_FUNNEL_ID = "funnelId";

    /***
     * Information on how this build and installation occurred.
     */
    public static final String UL_PARTNER_ID = "partnerId"; // This is not the same as the anxp key below.
    public static final String UL_PARTNER_SUB_ID = "anxsi";
    public static final String UL_OCODE = "o";
    public static final String UL_REF_CAMPAIGN_SOURCE = "refCampaignSource";
    public static final String UL_REF_CAMPAIGN_MEDIUM = "refCampaignMedium";
    public static final String UL_REF_CAMPAIGN_TERM = "refCampaignTerm";
    public static final String UL_REF_CAMPAIGN_CONTENT = "refCampaignContent";
    public static final String UL_REF_CAMPAIGN_NAME = "refCampaignName";

    /***
     * Formatted Dates, Time and Screen layout information(Android and iOS).
     */
    public static final String UL_APP_INSTALL_DATETIME = "appInstallDatetime";
    public static final String UL_FACTORY_RESET_DATETIME = "factoryResetDatetime";
    public static final String UL_APP_INSTALL_DIR = "aid";
    public static final String UL_APP_SYSTEM_FLAG = "sa";
    public static final String UL_KEY_SCREEN_HEIGHT = "anxh";
    public static final String UL_KEY_SCREEN_WIDTH = "anxw";
    public static final String UL_KEY_PIXEL_DENSITY = "pixelDensity";
    public static final String UL_KEY_DEVICE_ORIENTATION = "deviceOrientation";
    public static final String UL_KEY_APP_BUILD_DATE = "anxd";
    public static final String UL_KEY_SESSION_ID = "anxss";
    public static final String UL_KEY_SESSION_START_TIME = "anxsv";
    public static final String UL_CONNECTION_TYPE = "connectionType";
    public static final String UL_ACTION = "action";

    /**
     * Basic App Identification information.
     */
    public static final String UL_KEY_APP_NAME = "anxa";
    public static final String UL_KEY_APP_VERSION = "anxv";

    //Device Specific information
    public static final String UL_KEY_PLATFORM = "anxpt";
    /***
     * Alphanumeric string that is unique to the mobile device.
     * Whenever tracking user level information, this key needs to be set on the mobile event.
     */
    public static final String UL_KEY_UNIQUE_USER_ID = "anxuu";
    /***
     * Alphanumeric string that is the Unique user type(Example OAUTH id).
     * Whenever tracking user level information, this key needs to be set on the mobile event.
     */
    public static final String UL_KEY_UNIQUE_USER_TYPE = "anxut";

    public static final String UL_KEY_PLATFORM_VERSION = "anxpv";
    public static final String UL_KEY_PARTNER_ID = "anxp";

    /**
     * OS block High priority Time and display data.
     */
    public static final String UL_KEY_DISPLAY_SIZE = "displaySize";
    public static final String UL_INPUT_LANGUAGE = "inputLanguage";
    public static final String UL_SYSTEM_LANGUAGE = "systemLanguage";
    public static final String UL_KEY_SECTION = "anxs";

    /**
     * Android specific device identification fields.
     */
    public static final String UL_KEY_DEVICE_BUILD_NUMBER = "platformBuildNumber";
    public static final String UL_KEY_BRAND = "brand";
    public static final String UL_KEY_CARRIER = "serviceProvider";
    public static final String UL_KEY_STORE = "store";
    public static final String UL_KEY_MODEL = "model";

    /**
     * User Segment
     */
    public static final String UL_KEY_USER_SEGMENTS = "anxg";
    
	public static final String UL_KEY_PIXEL_URL = "logpixelurl";

    /**
     * Events Batch specific fields.
     */
    public static final String UL_KEY_BATCH_EVENTS = "anxEvents";

    public static final String PLATFORM = "Android";


    /**
     * Shared by all instances. SimpleDateFormat keeps mutable state, so it must not format on
     * several threads at once.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    private static final String LOG_TAG = CommonMobileEvent.class.getSimpleName();

    static {
        // The pattern prints a literal 'Z', which is only true when the zone is UTC.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        simpleDateFormat.setTimeZone(utc);
    }

    /**
     * Public and mutable; getMap returns this same map, not a copy.
     */
    public Map<String, String> commonEventMap;
    public Context context;
    protected String eventName;

    public CommonMobileEvent(Context context, String name){
        initialise(context, name);
    }

    /**
     * Every construction, clones included, gets a new event id, random value, sequence and
     * timestamp.
     */
    private void initialise(Context context, String name){
        this.context = context;
        eventName = name;
        commonEventMap = new HashMap<>();
        setEventMetadata(eventName);
    }

    public void setUserSegments(String user_segments){
        if(user_segments != null) {
            commonEventMap.put(UL_KEY_USER_SEGMENTS, user_segments);
        }
    }
    
    /**
     * Merged over the metadata, so a partner key equal to one of the keys above, such as "anxe",
     * replaces that value.
     */
    public void setPartnerAttributes(Map<String, String> partnerAttributes){
        if(partnerAttributes != null){
            commonEventMap.putAll(partnerAttributes);
        }

    }

    /**
     * Copies only context and name. Segments, partner attributes and connection type added to this
     * event are not carried over. The metadata is regenerated, so every clone has its own id and
     * time. The shown body never throws.
     */
    @Override
    public CommonMobileEvent clone() throws CloneNotSupportedException {
        return new CommonMobileEvent(context, eventName);
    }

    public Map<String, String> getMap(){
        return commonEventMap;
    }

    private void setEventMetadata(String eventName) {
        commonEventMap.put(CommonMobileEvent.UL_KEY_EVENT_NAME, eventName);
        commonEventMap.put(CommonMobileEvent.UL_KEY_EVENT_ID, UUID.randomUUID().toString());
        // nextInt(100) yields 0 to 99 inclusive.
        commonEventMap.put(CommonMobileEvent.UL_KEY_RANDOM, String.valueOf(new Random().nextInt(100)));
        // Only the millisecond field (0 to 999) of the current second, not a rising counter.
        // Events in different seconds can share a value.
        commonEventMap.put(CommonMobileEvent.UL_KEY_SEQUENCE, String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND)));
        String dateTime = simpleDateFormat.format(Calendar.getInstance().getTime());
        commonEventMap.put(CommonMobileEvent.UL_KEY_MOBILE_DATETIME, dateTime);
        // Get first Event, if it exists.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read from the default SharedPreferences under the same key used in the map.
        String firstEventString = sharedPreferences.getString(CommonMobileEvent.UL_FIRST_EVENT, null);
        // First event ever: store its time. apply updates the in-memory preferences at once, so an
        // event built right after already reads the stored value.
        if(firstEventString == null){
            // Save the first event dateTime to SharedPreferences.
            sharedPreferences.edit().putString(CommonMobileEvent.UL_FIRST_EVENT, dateTime).apply();
        }else{
            dateTime = firstEventString;
        }
        // Equals mobileDateTime on the very first event, then stays the stored value until app
        // data is cleared.
        commonEventMap.put(CommonMobileEvent.UL_FIRST_EVENT, dateTime);
    }

    public void setConnectionType(Context context) {
        commonEventMap.put(CommonMobileEvent.UL_CONNECTION_TYPE, NetworkUtils.getConnectionType(context));
    }

    @Override
    public String toString() {
        return "=> CommonMobileEvent: "+commonEventMap.toString();
    }

}
