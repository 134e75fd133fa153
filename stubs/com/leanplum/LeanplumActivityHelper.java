// Stand-in for the marketing SDK's activity helper: tracks the resumed activity and runs queued actions on it.
package com.leanplum;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LeanplumActivityHelper {

    private static Activity currentActivity;
    private static final List<Runnable> pendingActions = new ArrayList<Runnable>();

    private final Activity activity;

    public LeanplumActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public static void enableLifecycleCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                currentActivity = resumed;
                List<Runnable> actions = new ArrayList<Runnable>(pendingActions);
                pendingActions.clear();
                for (Runnable action : actions) {
                    action.run();
                }
            }

            @Override
            public void onActivityPaused(Activity paused) {
                if (currentActivity == paused) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {}
            @Override
            public void onActivityStarted(Activity a) {}
            @Override
            public void onActivityStopped(Activity a) {}
            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /** The lifecycle callbacks above already follow every activity. */
    public void onResume() {
    }

    /**
     * Empty here, as is onStop below; in Leanplum these calls pause and stop the SDK's session,
     * which this stub does not keep.
     */
    public void onPause() {
    }

    public void onStop() {
    }

    public static void queueActionUponActive(Runnable action) {
        if (currentActivity != null) {
            action.run();
        } else {
            pendingActions.add(action);
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
