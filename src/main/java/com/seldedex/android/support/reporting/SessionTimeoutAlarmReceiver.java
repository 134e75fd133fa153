package com.seldedex.android.support.reporting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This broadcast receiver will be called when the user session times out.
 */
public class SessionTimeoutAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getInstance may create a fresh SessionReport here, so the idle report relies on the
		// session saved in preferences.
		SessionReport.getInstance().sendSessionEndIdle(context);
	}
}
