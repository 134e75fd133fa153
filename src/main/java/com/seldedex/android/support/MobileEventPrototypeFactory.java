package com.seldedex.android.support;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one CommonMobileEvent per event name.
 */
public final class MobileEventPrototypeFactory {
    private static final String LOG_TAG = MobileEventPrototypeFactory.class.getSimpleName();
    private static Map<String, CommonMobileEvent> prototypesMap = new HashMap<>();


    /***
     * A synchronized call to Access prototypes of the common events and create a clone for the subsequent call.
     */
    public synchronized static CommonMobileEvent getMobileEvent(Context context, String eventName){

        // The first call for a name returns the cached object itself. Later calls return clones,
        // which rebuild the metadata and never copy fields set on the prototype.
        CommonMobileEvent mobileEvent = null;

        // check if this event has already been created.
        if(!prototypesMap.containsKey(eventName)){
            mobileEvent = createMobileEvent(context, eventName);
            prototypesMap.put(eventName, mobileEvent);
        }else{
            mobileEvent = null;
            try {
                mobileEvent = prototypesMap.get(eventName).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Null only if clone throws.
        return mobileEvent;
    }

    /***
     * Clears the cached prototypes.
     */
    public synchronized static void flush(){
        // After this, the next request for each name returns a new prototype rather than a clone.
        prototypesMap.clear();
    }


    /***
     * Creates a new CommonMobileEvent for the given event name.
     */
    private static CommonMobileEvent createMobileEvent(Context context, String eventName) {

        /*
            Store support library specific prototype object, that can cloned.
         */

        CommonMobileEvent commonMobileEvent = new CommonMobileEvent(context, eventName);

        return commonMobileEvent;
    }

}
