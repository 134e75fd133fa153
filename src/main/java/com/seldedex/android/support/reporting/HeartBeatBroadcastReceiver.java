/*
 * Alarm target that hands each heartbeat alarm to ReportingManager, creating that manager with
 * this context if none exists yet.
 */
package com.seldedex.android.support.reporting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeartBeatBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ReportingManager.getInstance(context).onHeartBeatReceive(context);
	}
}
