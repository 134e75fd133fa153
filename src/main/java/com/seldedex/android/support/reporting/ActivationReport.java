/*
 * Reports three one-time App Activation events (first run, first heartbeat, first search) at most
 * once while their preference flags persist. Each send method checks an in-memory flag on the
 * shared instance, then logApplicationActivation checks a boolean in the "reporting-settings"
 * preferences, logs an ApplicationActivation event through UnifiedLogger and sets that boolean.
 */
package com.seldedex.android.support.reporting;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldedex.android.support.UnifiedLogger;
import com.seldedex.android.support.event.EventType;

import java.util.HashMap;

/**
 * Sends App Activation (first run, heart beat and first search) events.
 */
public class ActivationReport {

	/**
	 * SessionReport uses the same preferences file for the session id and start time, with
	 * different keys.
	 */
	private static final String PREFERENCES_REPORTING = "reporting-settings";

	/** First run reporting action */
	private static final String ACTION_FIRST_RUN = "FIRST_RUN";
	/** Heart beat reporting action */
	private static final String ACTION_FIRST_HEARTBEAT = "FIRST_HEARTBEAT";
	/** First search reporting action */
	private static final String ACTION_FIRST_SEARCH = "FIRST_SEARCH";
	/** Shared preferences name to save first run event */
	private static final String LOG_FIRST_RUN = "logFirstRun";
	/** Shared preferences name to save heart beat event */
	private static final String LOG_FIRST_HEARTBEAT = "logHeartBeat";
	/** Shared preferences name to save first search event */
	private static final String LOG_FIRST_SEARCH = "logFirstSearch";

	/**
	 * Set after the first call even when the preference already showed the event as sent, so later
	 * calls in this process skip the preference read.
	 */
	private boolean mFirstRunReported;
	private boolean mFirstHeartBeatReported;
	private boolean mFirstSearchReported;

	private static ActivationReport instance;

	public static ActivationReport getInstance() {
		if (instance == null) {
			instance = new ActivationReport();
		}
		return instance;
	}

	public void sendFirstRun(Context context) {
		if (!mFirstRunReported) {
			logApplicationActivation(context, ACTION_FIRST_RUN, LOG_FIRST_RUN);
			mFirstRunReported = true;
		}
	}

	public void sendFirstHeartBeat(Context context) {
		if (!mFirstHeartBeatReported) {
			logApplicationActivation(context, ACTION_FIRST_HEARTBEAT, LOG_FIRST_HEARTBEAT);
			mFirstHeartBeatReported = true;
		}
	}

	public void sendFirstSearch(Context context) {
		if (!mFirstSearchReported) {
			logApplicationActivation(context, ACTION_FIRST_SEARCH, LOG_FIRST_SEARCH);
			mFirstSearchReported = true;
		}
	}

	/**
	 * A missing key reads as false, meaning unsent, and the event map holds only "action". The key
	 * is written only after log returns, so an exception from log leaves it unset and the next
	 * call tries again.
	 */
	public void logApplicationActivation(Context context, String action, String logActivationKey) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCES_REPORTING, Context.MODE_PRIVATE);

		UnifiedLogger unifiedLogger = UnifiedLogger.getLogger(context);

		boolean isEventReported = preference.getBoolean(logActivationKey, false);

		if (!isEventReported) {
			HashMap<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("action", action);

			unifiedLogger.log(context, EventType.ApplicationActivation, eventMap);
			preference.edit().putBoolean(logActivationKey, true).apply();
		}
	}
}
