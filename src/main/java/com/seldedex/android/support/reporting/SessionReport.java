package com.seldedex.android.support.reporting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.seldedex.android.support.APNAndroidSupport;
import com.seldedex.android.support.UnifiedLogger;
import com.seldedex.android.support.event.EventType;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Tracks a session across activities. START is sent when an activity starts, END_IDLE after the
 * timeout once all are stopped, and END_CLOSED when one is destroyed with none started.
 */
public class SessionReport {
	private static final String PREFERENCES_REPORTING = "reporting-settings";
	public static final String SESSION_START = "START";
	/**
	 * Used in a final session report. This means that the session was ended
	 * because the last activity was destroyed.
	 */
	public static final String SESSION_END_CLOSED = "END_CLOSED";
	/**
	 * Used in a final session report. This means that the session timed out
	 * after the app went to the background.
	 */
	public static final String SESSION_END_IDLE = "END_IDLE";

	/** Shared preference entry for the session id. */
	private static final String LOG_SESSION_ID = "logSessionId";

	/** Shared preference entry for the session start time. */
	private static final String LOG_SESSION_START_TIME = "logSessionstart";

	/** Session timeout in milliseconds. This is used to send the END_IDLE report. */
	private static final long SESSION_TIMEOUT = 1000 * 60 * 5;

	/** Holds a reference to the instance */
	private static SessionReport instance;

	/** The tag for this class used for logging */
	private static final String TAG = SessionReport.class.getSimpleName();

	/** date format used to generate the timestamp, ISO 8601 */
	private static final SimpleDateFormat COMBINED_DT_ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'",
			Locale.US);

	/** The start time of the current session ('anxsv' on reporting server). */
	private String mSessionStartTime;

	/** A unique identifier for the current session ('anxss' on reporting server). */
	private String mSessionId;

	/** A flag indicating whether START_SESSION has already been sent. */
	private boolean mDidSessionStart = false;

	/** A flag indicating whether END_SESSION has already been sent. */
	private boolean mDidSessionEnd = false;

	/**
	 * The number of currently started activities. When it drops to zero the
	 * session timeout alarm is set.
	 */
	private int mActivityCount = 0;

	/**
	 * The PendingIntent that triggers SessionTimeoutAlarmReceiver when the
	 * session times out.
	 */
	private PendingIntent mPendingIntent = null;

	/**
	 * Intent that is associated with AlarmManager For checking if session is
	 * timed out due to inactivity
	 */
	private Intent mTimeoutIntent = null;

	/**
	 * Shared by every session event: it holds anxss and anxsv, and action and anxe are added per
	 * report.
	 */
	private Map<String, String> reportingParams;

	private SessionReport() {
		reportingParams = new HashMap<String, String>();
	}

	public static synchronized SessionReport getInstance() {
		if (instance == null) {
			instance = new SessionReport();
		}

		return instance;
	}

	/**
	 * Called from the ReportingManager constructor, so an id and start time exist before any
	 * activity starts.
	 */
	public void initSession(Context context) {
		initSessionInfo(context);
	}

	/**
	 * 
	 * When an activity is destroyed we will make sure that the session has been
	 * stopped as well and report that the session was ended.
	 * 
	 */
	public void onActivityDestroyed(Activity activity) {
		/*
		 * If no activity is started and the session has not ended yet, the
		 * timeout alarm is cancelled and END_CLOSED is reported immediately.
		 */
		if (mActivityCount == 0 && !mDidSessionEnd) {
			// Cancelling first keeps a pending idle alarm from sending END_IDLE after END_CLOSED
			// for the same session.
			cancelSessionTimeoutAlarm(activity.getApplicationContext());
			sendSessionEndClosed(activity.getApplicationContext());
			// This makes the next onActivityStarted begin a new session with a new id.
			mDidSessionEnd = true;
		}

		StringBuilder builder = new StringBuilder("onActivityDestroyed  ");
		builder.append(activity.getLocalClassName());
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		StringBuilder builder = new StringBuilder("onActivitySaveInstanceState  ");
		builder.append(activity.getLocalClassName());
	}

	/**
	 * 
	 * On Activity Start, the ActivityCount is incremented. If it becomes 1,
	 * the session timeout alarm is cancelled. If the previous session ended,
	 * a new session is started, and the START report is sent if it was not
	 * sent yet.
	 * 
	 */
	public void onActivityStarted(Activity activity) {
		Context context = activity.getApplicationContext();

		// Start and stop calls come in pairs, so the count returns to 0 when every activity is
		// stopped.
		mActivityCount++;

		// Only on the 0 to 1 transition. Coming back before the timeout keeps the same session.
		if (mActivityCount == 1) {
			cancelSessionTimeoutAlarm(context);
		}

		// Set after END_IDLE or END_CLOSED has been sent.
		if (mDidSessionEnd) {
			/*
			 * a new session starts with a new ID and start time.
			 */
			initSessionInfo(context);

			mDidSessionStart = false;
			mDidSessionEnd = false;
		}

		if (!mDidSessionStart) {
			logSessionReporting(context, SESSION_START);
			mDidSessionStart = true;
		}

		StringBuilder builder = new StringBuilder("onActivityStarted  ");
		builder.append(activity.getLocalClassName());

	}

	/**
	 * Decrements the ActivityCount. When no activity is started anymore, the
	 * session timeout alarm is set and the session details are saved.
	 */
	public void onActivityStopped(Activity activity) {

		mActivityCount--;

		// The session is saved here because sendSessionEndIdle reads the id back from preferences.
		// This matters if the process is recreated before the alarm fires.
		if (mActivityCount == 0) {
			Context context = activity.getApplicationContext();

			// Set timeout alarm to notify when the session timed out
			setSessionTimeoutAlarm(context);

			// save session details
			saveSessionInfo(context);
		}

		StringBuilder builder = new StringBuilder("onActivityStopped  ");
		builder.append(activity.getLocalClassName());
	}

	/**
	 * 
	 * Generate and set the Session Id, Session Start Time.
	 */
	private void initSessionInfo(Context context) {
		UnifiedLogger unifiedLogger = UnifiedLogger.getLogger(context);
		// The id and start time come from the logger and replace the previous session's values.
		mSessionId = unifiedLogger.generateSessionId();
		mSessionStartTime = unifiedLogger.generateTime();

		setSessionInfoInLogger(context);
	}

	private void setSessionInfoInLogger(Context context) {
		// Clearing drops the action and anxe left by the previous report. logSessionReporting adds
		// them again.
		reportingParams.clear();
		reportingParams.put("anxss", mSessionId);
		reportingParams.put("anxsv", mSessionStartTime);
		UnifiedLogger.getLogger(context).setSessionFields(reportingParams, APNAndroidSupport.getAppName());
	}

	private void cancelSessionTimeoutAlarm(Context context) {
		if (mPendingIntent != null) {
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarms.cancel(mPendingIntent);

			mPendingIntent = null;
			mTimeoutIntent = null;
		}
	}

	private void setSessionTimeoutAlarm(Context context) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// The Intent and PendingIntent are reused. cancelSessionTimeoutAlarm nulls both, so they
		// are rebuilt after a cancel.
		if (mTimeoutIntent == null) {
			mTimeoutIntent = new Intent(context, SessionTimeoutAlarmReceiver.class);
		}

		if (mPendingIntent == null) {
			// Request code 0 keeps one PendingIntent. set() with the same PendingIntent replaces
			// any earlier timeout.
			mPendingIntent = PendingIntent.getBroadcast(context, 0, mTimeoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		boolean isBetaOrRC = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		long timeOut = SESSION_TIMEOUT;

		if (isBetaOrRC) {
			// Debuggable builds time out after 60,000 ms instead of 300,000 ms.
			timeOut = 1000 * 60;
		}
		// RTC does not wake the device, so a timeout that falls during sleep is delivered at the
		// next wake.
		alarms.set(AlarmManager.RTC, System.currentTimeMillis() + timeOut, mPendingIntent);
	}

	/**
	 * This method saves the session details ('anxss' and 'anxsv') in the shared
	 * preferences.
	 * 
	 * @param context
	 *            The current context
	 */
	private void saveSessionInfo(Context context) {
		SharedPreferences.Editor sharedPreferenceEditor = context.getSharedPreferences(PREFERENCES_REPORTING,
				Context.MODE_PRIVATE).edit();
		sharedPreferenceEditor.putString(LOG_SESSION_ID, mSessionId);
		sharedPreferenceEditor.putString(LOG_SESSION_START_TIME, mSessionStartTime);
		sharedPreferenceEditor.apply();
	}

	/**
	 * This method sends a 'END_IDLE' reporting event to the server indicating
	 * that the current session has timed out.
	 * 
	 * @param context
	 *            The current context
	 */
	public void sendSessionEndIdle(Context context) {
		SharedPreferences sharedPreference = context.getSharedPreferences(PREFERENCES_REPORTING, Context.MODE_PRIVATE);
		// Persisted values win: after a restart the in-memory id belongs to a new session, not the
		// one that went idle. The in-memory values serve as defaults if nothing was saved.
		mSessionId = sharedPreference.getString(LOG_SESSION_ID, mSessionId);
		mSessionStartTime = sharedPreference.getString(LOG_SESSION_START_TIME, mSessionStartTime);

		setSessionInfoInLogger(context);
		logSessionReporting(context, SESSION_END_IDLE);
		// mDidSessionStart is left as is. onActivityStarted resets both flags when it sees an
		// ended session.
		mDidSessionEnd = true;
	}

	/**
	 * This method sends a 'END_CLOSED' reporting event.
	 */
	public void sendSessionEndClosed(Context context) {
		// Unlike END_IDLE, this reuses the in-memory session and leaves mDidSessionEnd to the
		// caller.
		logSessionReporting(context, SESSION_END_CLOSED);
	}

	public void logSessionReporting(Context context, String reportAction) {
		UnifiedLogger unifiedLogger = UnifiedLogger.getLogger(context);
		// This overwrites action in the shared map. anxss and anxsv stay as set by
		// setSessionInfoInLogger.
		reportingParams.put("action", reportAction);
		reportingParams.put("anxe", EventType.ApplicationSession.toString());

		unifiedLogger.log(context, EventType.ApplicationSession, reportingParams);
	}
}
