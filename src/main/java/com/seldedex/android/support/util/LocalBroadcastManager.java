/*
 * Keeps receivers and their filters in two parallel lists, one index per registration. Each
 * sendBroadcast posts one onReceive per matching entry to a handler on the main looper. The single
 * instance, made on the first getInstance, holds the application context, and that context is what
 * receivers get. Every list access is synchronized on the instance, while delivery happens later
 * on the main thread.
 */
package com.seldedex.android.support.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside this process: receivers whose filter matches the intent's action and
 * categories get it on the main thread.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Same index as filters; a receiver registered twice has two entries and gets each matching
     * intent twice.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

    private LocalBroadcastManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        // Backwards, so that removing an index does not skip the entry after it; every entry of
        // this receiver goes.
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /**
     * @return whether any receiver matched
     */
    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        for (int i = 0; i < receivers.size(); i++) {
            IntentFilter filter = filters.get(i);
            // matchCategories returns null on a match, and an intent without categories passes.
            if (filter.matchAction(intent.getAction()) && filter.matchCategories(intent.getCategories()) == null) {
                final BroadcastReceiver receiver = receivers.get(i);
                matched = true;
                // Posting defers delivery even when called on the main thread, and an entry
                // unregistered after this still gets its posted call.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onReceive(appContext, intent);
                    }
                });
            }
        }
        return matched;
    }
}
