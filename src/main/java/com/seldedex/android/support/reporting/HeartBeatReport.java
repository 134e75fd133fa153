/*
 * Logs Heartbeat events and schedules the inexact repeating alarm that delivers them through
 * HeartBeatBroadcastReceiver; each send also triggers the one-time first-heartbeat activation
 * report.
 */
package com.seldedex.android.support.reporting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.seldedex.android.support.UnifiedLogger;
import com.seldedex.android.support.event.EventType;

import java.util.Map;

/**
 * Sends heart beat events.
 */
public class HeartBeatReport {

	/**
	 * Static, and setHeartBeatAlarm lowers it to 15 minutes on debuggable builds, where it then
	 * stays for the process.
	 */
	private static long sIntervalMillis = (long) 24 * 60 * 60 * 1000;

	public static void sendHeartBeat(Context context, Map<String, String> heartBeatInfo) {
		UnifiedLogger unifiedLogger = UnifiedLogger.getLogger(context);

		unifiedLogger.log(context, EventType.Heartbeat, heartBeatInfo);
		ActivationReport.getInstance().sendFirstHeartBeat(context);
	}

	public static void setHeartBeatAlarm(Context context) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, HeartBeatBroadcastReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		boolean isBetaOrRC = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		if (isBetaOrRC) {
			sIntervalMillis = 1000 * 60 * 15;
		}
		// Starting at the current time lets the first heartbeat arrive right away; RTC does not
		// wake the device, so delivery waits until it is awake.
		alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), sIntervalMillis, alarmIntent);
	}
}
