// Stand-in for the marketing / A-B SDK: keeps what it is given; defined actions can be run and variables-changed handlers run once started.
package com.leanplum;

import android.content.Context;

import com.leanplum.callbacks.ActionCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leanplum {

    public static final int ACTION_KIND_MESSAGE = 1;
    public static final int ACTION_KIND_ACTION = 2;

    static Context context;
    static String appId;
    static boolean developmentMode;
    static String deviceId;
    static Map<String, ?> userAttributes;
    static boolean started;
    static final List<String> trackedEvents = new ArrayList<String>();
    static final Map<String, ActionArgs> actionArgs = new HashMap<String, ActionArgs>();
    static final Map<String, ActionCallback> actionCallbacks = new HashMap<String, ActionCallback>();
    static final List<VariablesChangedCallback> handlers = new ArrayList<VariablesChangedCallback>();

    public static void setApplicationContext(Context appContext) {
        context = appContext;
    }

    public static void setAppIdForDevelopmentMode(String id, String accessKey) {
        appId = id;
        developmentMode = true;
    }

    /**
     * Empty here, so no extra logging is switched on, unlike Leanplum, where this turns on verbose
     * logging in development mode.
     */
    public static void enableVerboseLoggingInDevelopmentMode() {
    }

    public static void setAppIdForProductionMode(String id, String accessKey) {
        appId = id;
        developmentMode = false;
    }

    public static void track(String event, Map<String, ?> params) {
        // Leanplum sends tracked events to its server; this stub only appends the event name
        // joined to the params' string form to an in-memory list.
        trackedEvents.add(event + params);
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    /** There is no server: the variables are the ones defined here, so the handlers run now. */
    public static void start(Context startContext, Map<String, ?> attributes) {
        userAttributes = attributes;
        started = true;
        for (VariablesChangedCallback handler : new ArrayList<VariablesChangedCallback>(handlers)) {
            handler.variablesChanged();
        }
    }

    public static void defineAction(String name, int kind, ActionArgs args, ActionCallback callback) {
        // The kind argument is ignored here, unlike Leanplum, which uses it to register the action
        // as a message or as a plain action.
        actionArgs.put(name, args);
        actionCallbacks.put(name, callback);
    }

    /** What the SDK does when a campaign fires: runs a defined action with its defaults, overridden by the given values. */
    public static boolean triggerAction(String name, Map<String, ?> values) {
        ActionCallback callback = actionCallbacks.get(name);
        if (callback == null) {
            return false;
        }
        Map<String, Object> merged = new LinkedHashMap<String, Object>(actionArgs.get(name).defaults);
        if (values != null) {
            merged.putAll(values);
        }
        return callback.onResponse(new ActionContext(merged));
    }

    public static void addVariablesChangedAndNoDownloadsPendingHandler(VariablesChangedCallback handler) {
        handlers.add(handler);
        if (started) {
            handler.variablesChanged();
        }
    }

    public static void removeVariablesChangedAndNoDownloadsPendingHandler(VariablesChangedCallback handler) {
        handlers.remove(handler);
    }

    public static void addOnceVariablesChangedAndNoDownloadsPendingHandler(VariablesChangedCallback handler) {
        if (started) {
            handler.variablesChanged();
        } else {
            handlers.add(new VariablesChangedCallback() {
                @Override
                public void variablesChanged() {
                    handlers.remove(this);
                    handler.variablesChanged();
                }
            });
        }
    }
}
