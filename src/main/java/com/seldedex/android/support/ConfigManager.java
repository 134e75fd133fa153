/*
 * Lazily created singleton that keeps a list of config listeners and exposes partner and app
 * settings by delegating to static APNAndroidSupport getters. Its first creation also builds
 * APNAndroidSupport with the build params from APNSupportGlobals. notifyListeners pushes the
 * current PartnerConfig to each registered listener.
 */
package com.seldedex.android.support;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Configuration Manager notifies listeners of App Configuration.
 */
public class ConfigManager {

	private static final String LOG_TAG = ConfigManager.class.getSimpleName();

	private static ConfigManager instance = null;

	/**
	 * Assigned once in the constructor so that APNAndroidSupport gets created with the build
	 * params; the getters then use its static methods.
	 */
	private static APNAndroidSupport support = null;

	private List<ConfigEventListener> listenerList = null;

	private ConfigManager(Context context, Map<String, String> buildParams) {
		support = APNAndroidSupport.getInstance(context, buildParams);
		listenerList = new ArrayList<ConfigEventListener>();
	}

	/**
	 * Build params are read only on the first call, so they must already be set in
	 * APNSupportGlobals; later changes to them are not seen.
	 */
	public static ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context,
					APNSupportGlobals.getBuildConfigParams());
		}
		return instance;
	}

	public void registerEventListener(ConfigEventListener eventListener) {
		listenerList.add(eventListener);
	}

	public void unregisterEventListener(ConfigEventListener eventListener) {
		listenerList.remove(eventListener);
	}

	/**
	 * getPartnerConfig is called again for each listener, so each one gets whatever value it
	 * returns at that listener's turn.
	 */
	public void notifyListeners() {
		for (ConfigEventListener listener : listenerList) {
			listener.onConfigChange(APNAndroidSupport.getPartnerConfig());
		}
	}

	public String getPartnerId() {
		return APNAndroidSupport.getPartnerId();
	}

	public String getSubId() {
		return APNAndroidSupport.getSubId();
	}

	public String getAppName() {
		return APNAndroidSupport.getAppName();
	}

	public String getTrackingServerURL() {
		return APNAndroidSupport.getTrackingServerURL();
	}

	public String getConfigurationServerURL() {
		return APNAndroidSupport.getConfigurationServerURL();
	}

	public String getAppUpdateURL() {
		return APNAndroidSupport.getAppUpdateURL();
	}

	public PartnerConfig getPartnerConfig() {
		return APNAndroidSupport.getPartnerConfig();
	}

	public static boolean isSubIdChanged() {
		return APNAndroidSupport.isSubIdChanged();
	}
}
