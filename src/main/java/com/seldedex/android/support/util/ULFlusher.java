/*
 * Periodically moves stored log rows from the local database to a tracking server. The constructor
 * chooses a flush period and batch size from the build type. A scheduler then calls flush, which,
 * when the device is online and not backing off, takes new rows from ULDbOperation and queues them
 * in batches on a fixed pool of two threads. Each batch task posts the JSON rows together in one
 * request, and queues rows that only parse as URLs as single GET tasks on the same pool. All tasks
 * share one ULRetryLogicManager: a failure hands the rows back with updateStatusToNew and starts a
 * backoff, while a success deletes them and resets it.
 */
package com.seldedex.android.support.util;

import android.content.Context;

import com.seldedex.android.support.APNAndroidSupport;
import com.seldedex.android.support.APNSupportGlobals;
import com.seldedex.android.support.UnifiedLogger;
import com.seldedex.android.support.db.ULDbOperation;
import com.seldedex.android.support.db.ULDbRow;
import com.seldedex.android.support.http.RestClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ULFlusher {
    final static String TAG = ULFlusher.class.getSimpleName();

    public static final int DB_FLUSH_THRESHOLD = 20;
    /**
     * Release builds send up to 10 rows per request every 600 seconds; debug builds send up to 3
     * rows every 120 seconds.
     */
    private static final int DB_BATCH_THRESHOLD_RELEASE = 10;
    private static final int DB_BATCH_THRESHOLD_DEBUG = 3;
    public static final long DB_FLUSH_PERIOD_RELEASE = 600; // seconds
    public static final long DB_FLUSH_PERIOD_DEBUG = 120; // seconds

    /**
     * Batch tasks and legacy single-row tasks share these two threads.
     */
    private static final int DB_FLUSH_THREADPOOL_NUM = 2;
    private long mDb_Flush_Period;
    private int mDb_Batch_Threshold;
    private final Context mContext;
    private ULRetryLogicManager retryLogicManager;

    private ExecutorService flushExecutor = null;

    public ULFlusher(Context context) {
        mContext = context;
        flushExecutor = Executors.newFixedThreadPool(DB_FLUSH_THREADPOOL_NUM);

        Map<String, String> buildParams = APNSupportGlobals
                .getBuildConfigParams();

        // A build counts as debug only when BUILD_TYPE is present and not "release". For example,
        // "debug" gives a 120 s period and batches of 3, while a missing map or key gives the
        // release values.
        boolean releaseBuild = true;
        if ((buildParams == null)
                || (!buildParams.containsKey("BUILD_TYPE"))) {
            // no build type given, assume release

        } else {
            if (!"release".equals(buildParams
                    .get("BUILD_TYPE"))) {
                releaseBuild = false;
            }
        }

        mDb_Flush_Period = releaseBuild ? DB_FLUSH_PERIOD_RELEASE
                : DB_FLUSH_PERIOD_DEBUG;

        mDb_Batch_Threshold = releaseBuild ? DB_BATCH_THRESHOLD_RELEASE
                : DB_BATCH_THRESHOLD_DEBUG;

        // The period is in seconds and the manager multiplies it by 1000. With 600 s, the first
        // failure suppresses flushing for 600,000 ms and the second for 1,200,000 ms, doubling up
        // to the 6 hour cap.
        retryLogicManager = new ULRetryLogicManager(mDb_Flush_Period);
    }

    /**
     * Flush entries in database, on separate threads batch them and flush to
     * network
     */
    public void flush() {
        // When offline, nothing is read, so the rows stay in the database for a later run.
        if (DeviceUtils.isOnline(mContext)) {
            // Suppression is checked here and again inside each task, because it can change
            // between queuing and running.
            if (retryLogicManager.isFlushSuppressed()) {
                // backing off after failures, try again on the next run
            } else {
                ArrayList<ULDbRow> eventsToProcess = ULDbOperation.getInstance(
                        mContext).UpdateAndGetAllNew();
                if (!eventsToProcess.isEmpty()) {
                    batchAndAdd(eventsToProcess);
                }
            }
        }
    }

    /**
     * Batch events and push to threadpool to process. Size of batch determined
     * by mDb_Batch_Threshold
     * 
     * @param eventlist
     */
    private void batchAndAdd(List<ULDbRow> eventlist) {
        // For example, 23 rows with a threshold of 10 give batches [0,10), [10,20) and [20,23).
        // Each batch is copied because the task removes items through its iterator, which would
        // otherwise change the shared backing list.
        for (int i = 0; i < eventlist.size(); i += mDb_Batch_Threshold) {
            int endIndex = Math.min(i + mDb_Batch_Threshold, eventlist.size());
            flushExecutor.execute(new ProcessBatchedLogTask(mContext,
                    new ArrayList<ULDbRow>(eventlist.subList(i, endIndex))));
        }
    }

    /**
     * Start new thread for Flusher event processing
     * 
     */
    public void startPeriodicFlusher() {

        Runnable r = new Runnable() {

            @Override
            public void run() {

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                flush();

            }
        };

        // The initial delay of 0 sends any rows already stored at once, then the flush repeats
        // every period.
        ScheduledExecutorService s = Executors
                .newSingleThreadScheduledExecutor();
        // run immediately to check for cached events then continue to run every
        // interval
        s.scheduleAtFixedRate(r, 0, mDb_Flush_Period, TimeUnit.SECONDS);
    }

    /**
     * Sends one batch and then settles its rows, either deleting them or resetting them with
     * updateStatusToNew, based on the result.
     */
    public class ProcessBatchedLogTask implements Runnable {
        final Context context;
        final List<ULDbRow> eventlist;

        public ProcessBatchedLogTask(Context context, List<ULDbRow> eventlist) {
            super();
            this.context = context;
            this.eventlist = eventlist;
        }

        private boolean processLegacyEvent(ULDbRow row) {
            boolean successfullySentToNetwork = false;

            try {
                // Building the URL only checks the format. True means a GET task was queued on the
                // pool, not that the request succeeded.
                new URL(row.url);
                flushExecutor.execute(new ProcessLegacySingleLogTask(mContext,
                        row));
                successfullySentToNetwork = true;
            } catch (MalformedURLException e) {
                // Neither json nor a legacy URL, caller removes the row
            }

            return successfullySentToNetwork;
        }

        @Override
        public void run() {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // check if suppressing flush, if not contact server with events
            if (retryLogicManager.isFlushSuppressed()) {
                // While backing off, the batch is handed back untouched and no request is made.
                ULDbOperation.getInstance(mContext).updateStatusToNew(eventlist);
            } else {

                // The request body is the static event properties, with the JSON events added
                // under "anxEvents".
                JSONObject anxEventsObj = UnifiedLogger.convertToJsonObject(UnifiedLogger
                		.getLogger(context)
                        .getStaticEventProperties(context));
                JSONArray anxEventsArray = new JSONArray();
                try {
                    Iterator<ULDbRow> it = eventlist.iterator();
                    while (it.hasNext()) {
                        ULDbRow e = it.next();

                        try {
                            // Rows in the current format hold JSON text in their url field.
                            anxEventsArray.put(new JSONObject(e.url));
                        } catch (JSONException exception) {
                            // check if URL/old format
                            boolean successfullySentToNetwork = processLegacyEvent(e);
                            if (!successfullySentToNetwork) {
                                ArrayList<ULDbRow> rEvents = new ArrayList<ULDbRow>(1);
                                rEvents.add(e);
                                ULDbOperation.getInstance(mContext).delete(
                                        rEvents);
                            }
                            // The row leaves this batch so the final delete or reset does not
                            // touch a row that is already queued as a legacy task or already
                            // deleted.
                            it.remove();
                        }
                    }

                    // If an exception skips this line, the object is still posted without
                    // "anxEvents", and the whole batch is then handled by the result.
                    anxEventsObj.put("anxEvents", anxEventsArray);

                } catch (Exception e) {
                    // send whatever could be collected
                }

                // Contact server
                boolean failed = false;
                String url = APNAndroidSupport.getTrackingServerURL();

                try {
                    int statusCode = new RestClient(context)
                            .postRestJsonWithBody(url, anxEventsObj).getStatusCode();

                    // Only 2xx counts as success. For example, 204 passes, while 302 or 500 mark
                    // the batch as failed.
                    failed = !(statusCode >= 200 && statusCode < 300);
                } catch (IllegalArgumentException e) {
                    // bad url, not retried
                } catch (MalformedURLException e) {
                    // bad url, not retried
                } catch (IOException e) {
                    // Only IOException and non-2xx statuses set failed. Bad URLs and JSON errors
                    // leave it false, so those rows are deleted and the backoff is reset.
                    failed = true;
                } catch (JSONException e) {
                    // not retried
                }

                if (failed) {
                    // A failure starts or extends the backoff only if none is active, so
                    // concurrent failures count once.
                    retryLogicManager.notifyNetworkCallSuccess(false);
                    ULDbOperation.getInstance(mContext).updateStatusToNew(
                            eventlist);
                } else {
                    retryLogicManager.notifyNetworkCallSuccess(true);
                    ULDbOperation.getInstance(mContext).delete(eventlist);
                }
            }
        }
    }

    /**
     * Sends one legacy row as a GET to the URL stored in the row and settles it on its own, apart
     * from any batch.
     */
    public class ProcessLegacySingleLogTask implements Runnable {

        final Context context;
        final ULDbRow event;

        public ProcessLegacySingleLogTask(Context context, ULDbRow event) {
            super();
            this.context = context;
            this.event = event;
        }

        @Override
        public void run() {

            boolean failed = false;

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // This task may run well after it was queued, so suppression is checked again before
            // any request is made.
            if (retryLogicManager.isFlushSuppressed()) {
                ArrayList<ULDbRow> eventsToReset = new ArrayList<ULDbRow>(1);
                eventsToReset.add(event);
                ULDbOperation.getInstance(mContext).updateStatusToNew(
                        eventsToReset);
            } else {

                String url = event.url;
                try {

                    int statusCode = new RestClient(context).getRestJson(url)
                            .getStatusCode();

                    failed = !(statusCode >= 200 && statusCode < 300);
                } catch (IllegalArgumentException e) {
                    // bad url, not retried

                } catch (MalformedURLException e) {
                    // bad url, not retried

                } catch (IOException e) {
                    failed = true;
                } catch (JSONException e) {
                    // not retried

                }

                // Compare status, if not 2xx, reset event
                // else remove from db
                ArrayList<ULDbRow> processedEvents = new ArrayList<ULDbRow>(1);
                processedEvents.add(event);
                // The same outcome rules as for a batch apply here: a failure resets the single
                // row and backs off, and anything else deletes it.
                if (failed) {
                    retryLogicManager.notifyNetworkCallSuccess(false);
                    ULDbOperation.getInstance(mContext).updateStatusToNew(
                            processedEvents);
                } else {
                    retryLogicManager.notifyNetworkCallSuccess(true);
                    ULDbOperation.getInstance(mContext).delete(processedEvents);
                }
            }
        }
    }

}
