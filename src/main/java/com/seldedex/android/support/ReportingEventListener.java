/*
 * Declares one callback that takes a Context and a string-to-string body map.
 */
package com.seldedex.android.support;

import android.content.Context;

import java.util.Map;

public interface ReportingEventListener {
    void onBeforeSendingReport(Context context, Map<String, String> body);
}
