package com.seldedex.android.support.reporting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.seldedex.android.support.ReportingEventListener;
import com.seldedex.android.support.event.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class manages heartbeat, session ( Implementation in Session Report ) and
 * notify the external listeners
 *
 */
public class ReportingManager implements Application.ActivityLifecycleCallbacks {

	/**
	 * The context from the first getInstance call is kept for the singleton's lifetime. Contexts
	 * passed later are ignored.
	 */
	private Context context;

	/** Holds a reference to the instance */
	private static ReportingManager instance = null;

	/** Reference object to SessionReport */
	private SessionReport sessionReport;

	/** Holds a Map of list of callbacks details associated with an event name */
	protected Map<String, List<ReportingEventListener>> reportingEventListenerMap;

	private static final String LOG_TAG = ReportingManager.class.getSimpleName();

	/**
	 * Runs once per process. It starts the session, arms the heartbeat alarm and installs the
	 * exception handler.
	 */
	private ReportingManager(Context context) {
		this.context = context;

		reportingEventListenerMap = new ConcurrentHashMap<String, List<ReportingEventListener>>();

		sessionReport = SessionReport.getInstance();
		sessionReport.initSession(context);
		HeartBeatReport.setHeartBeatAlarm(context);
		// ExceptionHandler chains to whichever handler is the default at this moment.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context.getApplicationContext()));
	}

	/**
	 * Synchronized so concurrent first calls build only one instance and install the exception
	 * handler only once.
	 */
	public static synchronized ReportingManager getInstance(Context context) {
		if (instance == null) {
			instance = new ReportingManager(context);
		}

		return instance;
	}

	/** 
	 * Register callback with the respective listener to the ReportListener Map
	 * by passing only callback so that the ApplicationSession and Heartbeat events will be notified.
	 * 
	 * e.g in Callback configure onBeforeSendingReport(Context, Map<String, String>) 
	 * 
	 * This is a method to listen even before sending to the report.
	 * 
	 * @param listener, implementation of ReportingEventListener  
	 */
	public void registerEventListener(ReportingEventListener listener) {
		registerEventListener(listener, new ArrayList<String>());
	}

	/** 
	 * Register callback and event name with the respective listener to the ReportListener Map
	 * by passing callback and ApplicationSession & Heartbeat event.
	 * 
	 * e.g in Callback configure onBeforeSendingReport(Context, Map<String, String>) 
	 * 
	 * This is a method to listen even before sending to the report.
	 * 
	 * @param listener, implementation of ReportingEventListener  
	 * @param eventNames, list of eventnames of ( ApplicationSession and Heartbeat added extras )
	 */
	public void registerEventListener(ReportingEventListener listener, List<String> eventNames) {
		List<ReportingEventListener> reportListeners;

		/* Adding Application Session & Heart Beat Event to a copy of the list. */
		eventNames = new ArrayList<String>(eventNames);
		eventNames.addAll(Arrays.asList(EventType.ApplicationSession.toString(), EventType.Heartbeat.toString()));

		for (String event : eventNames) {
			reportListeners = reportingEventListenerMap.get(event);

			// Only the outer map is concurrent. The per-event lists are plain ArrayLists.
			if (reportListeners == null) {
				reportListeners = new ArrayList<ReportingEventListener>();
			}

			// No duplicate check: registering the same listener twice notifies it twice per event.
			reportListeners.add(listener);

			reportingEventListenerMap.put(event, reportListeners);
		}
	}

	/** This method removes a callback from the notification list
	 * 
	 * @param listener the callback that will be removed
	 */
	public void unregisterEventListener(ReportingEventListener listener) {
		for (List<ReportingEventListener> listenerList : reportingEventListenerMap.values()) {
			if (listenerList.contains(listener)) {
				// remove() drops one occurrence only. A listener registered twice stays in the
				// list once.
				listenerList.remove(listener);
			}
		}
	}

	/** This method removes a callback from the list that contains the specified event types
	 * passing the name of the event types a callback can be removed from the specified event.
	 * 
	 * @param listener the callback that will be removed
	 * @param eventNames List of event names from which the listener should be removed
	 */
	public void unregisterEventListener(ReportingEventListener listener, List<String> eventNames) {
		for (String event : eventNames) {
			List<ReportingEventListener> reportingListener = reportingEventListenerMap.get(event);
			if (reportingListener != null && reportingListener.contains(listener)) {
				List<ReportingEventListener> listeners = reportingEventListenerMap.get(event);
				// Also removes a single occurrence only.
				listeners.remove(listener);
			}
		}
	}

	/**
	 * onActivityCreated sends the first run activation report
	 * 
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Runs for every created activity; ActivationReport sends FIRST_RUN only once.
		ActivationReport.getInstance().sendFirstRun(context);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		sessionReport.onActivityStarted(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Every resume logs a screen view named by the activity's simple class name, including
		// returns from other apps.
		ScreenViewReporting.sendScreenView(context, activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		sessionReport.onActivityStopped(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		sessionReport.onActivityDestroyed(activity);
	}

	public void onHeartBeatReceive(Context context) {

		// Build Heartbeat Event Map
		Map<String, String> heartBeatMap = new HashMap<String, String>();
		// notifyListeners looks up this "anxe" value, so Heartbeat listeners match this map.
		heartBeatMap.put("anxe", EventType.Heartbeat.toString());
		HeartBeatReport.sendHeartBeat(context, heartBeatMap);
	}

	/**
	 * 
	 * Notifies the external listeners registered for the event named in the map
	 * 
	 * @param context - Context
	 * @param eventMap - Reporting Event Map
	 */
	public void notifyListeners(Context context, Map<String, String> eventMap) {
		// A map without an "anxe" entry notifies no one.
		String eventName = eventMap.get("anxe");

		if (eventName == null) {
			StringBuilder builder = new StringBuilder("Event name is null. Event map: ");
			builder.append(eventMap.toString());
			return;
		}

		List<ReportingEventListener> listenerList = reportingEventListenerMap.get(eventName);

		if (listenerList != null) {
			for (ReportingEventListener reportingEventListener : listenerList) {
				// Listeners get the caller's map itself, not a copy, in registration order.
				reportingEventListener.onBeforeSendingReport(context, eventMap);
			}
		}
	}
}
