/*
 * Base receiver that schedules and cancels a one-shot wake-up alarm aimed at the class a subclass
 * stores in TARGET_RECEIVER; a subclass gets repetition by rescheduling from its own onReceive.
 */
package com.seldedex.android.support.reporting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An abstract Broadcast Receiver that sets and cancels an alarm targeting TARGET_RECEIVER.
 */
public abstract class AlarmBroadcastReceiver extends BroadcastReceiver
{
	protected Class TARGET_RECEIVER;

	public void scheduleRepeatingAlarm(Context context, long intervalMillis) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
		// receiver, so only the newest alarm remains, and cancelAlarm rebuilds a matching intent
		// to find it.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, TARGET_RECEIVER), PendingIntent.FLAG_CANCEL_CURRENT);
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, alarmIntent);
	}

	public void cancelAlarm(Context context) {
		PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, TARGET_RECEIVER), 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(cancelIntent);
	}
}
