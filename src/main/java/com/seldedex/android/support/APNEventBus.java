/*
 * Fans Android activity lifecycle events out to a list of registered callbacks and passes listener
 * registration straight through to the reporting, config and A/B test managers. Each lifecycle
 * method walks callbacksList in insertion order and calls the matching method on every entry with
 * the same arguments. Resume is the one exception: it first runs crash-report handling through
 * HockeyAppWrapper and only then forwards the event. No listener state lives here; registration
 * and removal of event listeners delegate to the managers.
 */
package com.seldedex.android.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.seldedex.android.support.abtest.ABTestManager;
import com.seldedex.android.support.reporting.ReportingManager;

import java.util.ArrayList;
import java.util.List;

public class APNEventBus implements Application.ActivityLifecycleCallbacks {
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static APNEventBus instance = null;
	private ReportingManager reportingManager;
	private ConfigManager configManager;
	/**
	 * Obtained at field initialization, before the constructor body runs, and needs no context.
	 */
	private ABTestManager testManager = ABTestManager.getInstance();
	/**
	 * Plain ArrayList, so the same callback added twice receives every event twice, and removal
	 * drops only its first occurrence.
	 */
	private List<Application.ActivityLifecycleCallbacks> callbacksList;

	private APNEventBus(Context context) {
		this.reportingManager = ReportingManager.getInstance(context);
		this.configManager = ConfigManager.getInstance(context);
		callbacksList = new ArrayList<Application.ActivityLifecycleCallbacks>();

	}

	/**
	 * Synchronized so concurrent first calls build one instance; only the first caller's context
	 * reaches the managers, and later contexts are ignored.
	 */
	public static synchronized APNEventBus getInstance(Context context) {
		if (instance == null) {
			instance = new APNEventBus(context);
		}
		return instance;
	}

	/**
	 * Must not be called from inside a forwarded lifecycle callback, because the dispatch loops
	 * iterate this list and an ArrayList iterator throws ConcurrentModificationException when the
	 * list changes underneath it.
	 */
	public void addActivityLifecycleCallback(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks){
		callbacksList.add(activityLifecycleCallbacks);
	}

	public void removeActivityLifecycleCallback(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks){
		callbacksList.remove(activityLifecycleCallbacks);
	}

	public void registerReportingEventListener(ReportingEventListener reportingEventListener) {
		reportingManager.registerEventListener(reportingEventListener);
	}

	/**
	 * The tracking code list is handed to ReportingManager unchanged; its effect is decided there.
	 */
	public void registerReportingEventListener(ReportingEventListener reportingEventListener, List<String> trackingCodeList) {
		reportingManager.registerEventListener(reportingEventListener, trackingCodeList);
	}

	public void registerABTestEventListener(ABTestingEventListener abTestingEventListener) {
		testManager.registerEventListener(abTestingEventListener);
	}

	public void registerConfigEventListener(ConfigEventListener configEventListener) {
		configManager.registerEventListener(configEventListener);
	}

	public void unregisterReportingEventListener(Context context, final ReportingEventListener reportingEventListener) {
		reportingManager.unregisterEventListener(reportingEventListener);
	}

	public void unregisterReportingEventListener(Context context, final ReportingEventListener reportingEventListener, List<String> trackingCodeList) {
		reportingManager.unregisterEventListener(reportingEventListener, trackingCodeList);
	}

	public void unregisterABTestEventListener(final ABTestingEventListener abTestingEventListener) {
		testManager.unregisterEventListener(abTestingEventListener);
	}

	public void unregisterConfigEventListener(final ConfigEventListener configEventListener) {
		configManager.unregisterEventListener(configEventListener);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		for (Application.ActivityLifecycleCallbacks activityLifecycleCallbacks : callbacksList){
			activityLifecycleCallbacks.onActivityCreated(activity, savedInstanceState);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		for (Application.ActivityLifecycleCallbacks activityLifecycleCallbacks : callbacksList){
			activityLifecycleCallbacks.onActivityStarted(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Runs before the registered callbacks on every resume; it has an effect only if a
		// hockeyAppId build param existed when HockeyAppWrapper was first created.
		HockeyAppWrapper.getInstance(activity).execute(activity);

		for (Application.ActivityLifecycleCallbacks activityLifecycleCallbacks : callbacksList){
			activityLifecycleCallbacks.onActivityResumed(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		for (Application.ActivityLifecycleCallbacks activityLifecycleCallbacks : callbacksList){
			activityLifecycleCallbacks.onActivityPaused(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		for (Application.ActivityLifecycleCallbacks activityLifecycleCallbacks : callbacksList){
			activityLifecycleCallbacks.onActivityStopped(activity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		for (Application.ActivityLifecycleCallbacks activityLifecycleCallbacks : callbacksList){
			activityLifecycleCallbacks.onActivitySaveInstanceState(activity,outState);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		for (Application.ActivityLifecycleCallbacks activityLifecycleCallbacks : callbacksList){
			activityLifecycleCallbacks.onActivityDestroyed(activity);
		}
	}
}
