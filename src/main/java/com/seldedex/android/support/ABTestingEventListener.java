/*
 * Callback taking a context and a map of A/B test variables as strings.
 */
package com.seldedex.android.support;

import android.content.Context;

import java.util.Map;

public interface ABTestingEventListener {
    void onABTestVariablesChange(Context context, Map<String, String> testVariables);
}
