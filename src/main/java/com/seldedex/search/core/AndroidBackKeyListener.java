/*
 * Logs an ANDROID_BACK funnel step under the ApplicationRating event when the back key goes down
 * in a dialog. It never consumes the key.
 */
package com.seldedex.search.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.FunnelStepType;
import com.seldedex.search.core.analytics.AnalyticsLogger;

import java.util.HashMap;

final class AndroidBackKeyListener implements android.content.DialogInterface.OnKeyListener {
  final AnalyticsLogger logger;
  final Context context;
  
  AndroidBackKeyListener(AnalyticsLogger logger, Context context) {
    this.logger = logger;
    this.context = context;
  }
  
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // the back key is only recorded on ACTION_DOWN
    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
      // A new map is built for each press, so no parameters carry over from an earlier event.
      HashMap<String, String> androidBackkey = new HashMap<String, String>();
      androidBackkey.put("funnelStep", FunnelStepType.ANDROID_BACK.toString());
      this.logger.logEvent(context, EventType
                                            .ApplicationRating, androidBackkey);
    }

    // Returning false leaves the key to the dialog's normal handling, so back still works as it
    // would without this listener.
    return false;
  }
}
