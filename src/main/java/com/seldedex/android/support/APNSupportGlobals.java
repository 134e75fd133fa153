/*
 * Static holders for build config, A/B test and tracking maps that one part of the program sets
 * and others read. The maps are stored and returned by reference, and each getter returns null
 * until its setter has been called.
 */
package com.seldedex.android.support;

import java.util.List;
import java.util.Map;

public class APNSupportGlobals {
	public static final String BUILD_TYPE = "BUILD_TYPE";
	
	/**
	 * ConfigManager and HockeyAppWrapper read this only when they are first created, so it must be
	 * set before either singleton is first requested.
	 */
	private static Map<String, String> buildConfigParams;

	private static Map<String, String> abTestParams;

	private static Map<String, List<String>> trackingParams;

	public static Map<String, String> getBuildConfigParams() {
		return buildConfigParams;
	}

	public static Map<String, String> getAbTestParams() {
		return abTestParams;
	}

	public static void setBuildConfigParams(Map<String, String> params) {
		APNSupportGlobals.buildConfigParams = params;
	}

	public static void setAbTestParams(Map<String, String> params) {
		APNSupportGlobals.abTestParams = params;
	}

	public static Map<String, List<String>> getTrackingParams() {
		return trackingParams;
	}

	public static void setTrackingParams(
			Map<String, List<String>> trackingParams) {
		APNSupportGlobals.trackingParams = trackingParams;
	}

}
