/*
 * Keeps one process-wide list of A/B test listeners and passes variable changes on to them.
 * Callers fetch the shared instance and register listeners. Each notifyListeners call then hands
 * the same context and variable map to every registered listener, in registration order.
 */
package com.seldedex.android.support.abtest;

import android.content.Context;

import com.seldedex.android.support.ABTestingEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ABTestManager is used to hold all AB testing event listener
 */
public class ABTestManager {

    private static final String LOG_TAG = ABTestManager.class.getSimpleName();
    private static ABTestManager instance = null;
    protected boolean testOn = false;
    protected List<ABTestingEventListener> eventListenerList;

    protected ABTestManager() {
        eventListenerList = new ArrayList<ABTestingEventListener>();
    }

    public synchronized static ABTestManager getInstance() {
        if (null == instance) {
            instance = new ABTestManager();
        }
        return instance;
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice; each unregister call
     * removes one occurrence.
     */
    public void registerEventListener(ABTestingEventListener eventListener) {
        eventListenerList.add(eventListener);
    }

    public void unregisterEventListener(ABTestingEventListener eventListener) {
        eventListenerList.remove(eventListener);
    }

    /**
     * Listeners must not register or unregister from inside the callback while this loop iterates
     * the list.
     */
    public void notifyListeners(Context context, Map<String, String> testVariablesMap) {
        for (ABTestingEventListener eventListener : eventListenerList) {
            eventListener.onABTestVariablesChange(context, testVariablesMap);
        }
    }
}
