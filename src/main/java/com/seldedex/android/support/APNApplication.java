/*
 * Starts the support library when the application is created: it gathers configuration, A/B test
 * and tracking maps from subclass hooks, publishes them globally, obtains the support facade, then
 * lets the subclass register listeners and hooks the facade's event bus into activity lifecycle
 * callbacks.
 */
package com.seldedex.android.support;

import android.app.Application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base application that initializes the APN support library on start
 * and lets subclasses supply its parameters and listeners.
 */
public abstract class APNApplication extends Application {    

  @Override
  public void onCreate() {
    super.onCreate();
    
    Map<String, String> buildConfigParams = getConfigParams();
    
    Map<String, String> abTestParams  = getABTestParams();
    
    Map<String, List<String>> trackingParams = getTrackingParams();
    
    // The three maps are stored before the facade instance is fetched below.
    APNSupportGlobals.setBuildConfigParams(buildConfigParams);
    APNSupportGlobals.setAbTestParams(abTestParams);
    APNSupportGlobals.setTrackingParams(trackingParams);
    
    APNSupportFacade supportInstance = APNSupportFacade.getInstance(getApplicationContext());
    HockeyAppWrapper.getInstance(this);
    
    registerListeners(supportInstance);
    // The event bus must implement Application.ActivityLifecycleCallbacks to be accepted here.
    registerActivityLifecycleCallbacks(supportInstance.getEventBus());
  }
    
  public abstract Map<String, String> getABTestParams();
  
  public abstract Map<String, String> getConfigParams();
  
  
    /**
     * Subclasses that do not override this hook supply an empty map, never null.
     */
    protected Map<String, List<String>> getTrackingParams() {
        return new HashMap<String, List<String>>();
    }
  
  public abstract void registerListeners(APNSupportFacade instance);


}
