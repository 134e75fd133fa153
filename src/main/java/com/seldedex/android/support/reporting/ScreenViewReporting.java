/*
 * Logs one ScreenView event per call with the given name as "screenName"; ReportingManager passes
 * the simple class name of each resumed activity.
 */
package com.seldedex.android.support.reporting;

import android.content.Context;

import com.seldedex.android.support.UnifiedLogger;
import com.seldedex.android.support.event.EventType;

import java.util.HashMap;

/**
 * This class sends Screen View Events to reporting server.
 */
public class ScreenViewReporting {
	public static void sendScreenView(Context context, String screenName) {
		UnifiedLogger screenViewLogger = UnifiedLogger.getLogger(context);

		HashMap<String, String> reportingParams = new HashMap<String, String>();
		reportingParams.put("screenName", screenName);

		screenViewLogger.log(context, EventType.ScreenView, reportingParams);
	}
}
