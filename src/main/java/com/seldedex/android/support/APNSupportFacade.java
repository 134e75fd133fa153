/*
 * Singleton that gathers the config, A/B test, reporting, logger and event bus instances behind
 * one access point. On its first creation it also wires lifecycle forwarding by adding
 * ReportingManager, then LeanplumWrapper, as event bus callbacks. Because the bus calls callbacks
 * in insertion order, reporting always receives each activity event before Leanplum.
 */
package com.seldedex.android.support;

import android.content.Context;

import com.seldedex.android.support.abtest.ABTestManager;
import com.seldedex.android.support.reporting.ReportingManager;
import com.seldedex.android.support.vendor.leanplum.LeanplumWrapper;

public class APNSupportFacade {

	private static final String LOG_TAG = APNSupportFacade.class.getSimpleName();

	// Global flag to turn on/off Leanplum
	public static final boolean leanplumUpdateEnabled = true;

	private static APNSupportFacade instance = null;

	private ConfigManager config = null;
	private ABTestManager testManager = null;
	private ReportingManager reportingManager = null;
	private UnifiedLogger logger = null;
	private APNEventBus eventBus = null;

	// Private constructor for singleton
	private APNSupportFacade(Context context) {

		this.config = ConfigManager.getInstance(context);
		this.testManager = ABTestManager.getInstance();
		this.reportingManager = ReportingManager.getInstance(context);
		this.logger = UnifiedLogger.getLogger(context);
		this.eventBus = APNEventBus.getInstance(context);

		// Reporting lifecycle callbacks
		eventBus.addActivityLifecycleCallback(reportingManager);

		// ABtest lifecycle callbacks
		if(leanplumUpdateEnabled){
			// The flag is a compile-time constant true, so this branch always runs.
			eventBus.addActivityLifecycleCallback(LeanplumWrapper.getInstance(context));
		}

	}

	/**
	 * Only the first call's context is used, and the callback wiring in the constructor happens
	 * once.
	 */
	public static synchronized APNSupportFacade getInstance(Context context) {
		if (instance == null) {
			instance = new APNSupportFacade(context);
		}
		return instance;
	}


	public UnifiedLogger getLogger() {
		return logger;
	}

	public APNEventBus getEventBus() {
		return eventBus;
	}

	public ConfigManager getConfig() {
		return config;
	}

	public ABTestManager getTestManager() {
		return testManager;
	}

	public ReportingManager getReportingManager() {
		return reportingManager;
	}

}
