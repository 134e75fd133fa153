/*
 * Each alarm delivery sets "checkUpdate" in APN_SUPPORT_PREFS and books the next one-shot alarm,
 * so once the first alarm is scheduled the receiver keeps itself firing.
 */
package com.seldedex.android.support.reporting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

public class AppUpdateBroadcastReceiver extends AlarmBroadcastReceiver {

	/**
	 * 86,400,000 ms, computed in int arithmetic but well below Integer.MAX_VALUE, so it does not
	 * overflow.
	 */
	private static final long ONE_DAY_INTERVAL = 24 * 1000 * 60 * 60;
	private static final long TWENTY_MINUTES_INTERVAL = 1000 * 60 * 20;

	public AppUpdateBroadcastReceiver() {
		super();
		// Points the inherited alarm methods at this class, so every scheduled alarm comes back to
		// this receiver.
		TARGET_RECEIVER = AppUpdateBroadcastReceiver.class;
	}

	/**
	 * Receives alarm broadcast, set flag checkUpdate to true, and schedules
	 * next alarm
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Set checkUpdate flag
		SharedPreferences supportPref = context.getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE);
		supportPref.edit().putBoolean("checkUpdate", true).apply();

		// Debuggable builds use the shorter interval
		boolean isBetaOrRC = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		if (isBetaOrRC) {
			scheduleRepeatingAlarm(context, TWENTY_MINUTES_INTERVAL);
		} else {
			scheduleRepeatingAlarm(context, ONE_DAY_INTERVAL);
		}
	}
}
