/*
 * Robolectric tests of the unified logger's upload queue. Before each test, start() boots the app,
 * points the tracking URL at a local HTTP server and logs one SearchStep event with the search
 * term "cats". Each test then drives the logger's flusher, or only queues more rows, and checks
 * two things: what the server received, and how many rows of each status the SQLite queue holds.
 * The tests cover a successful upload, a kept row with back-off after a server error,
 * size-triggered and periodic uploads, and the import of a serialized legacy queue file that is
 * sent as a GET.
 */
package com.seldedex.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.seldedex.LocalServer;
import com.seldedex.StaticState;
import com.seldedex.android.support.db.ULDbHelper;
import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.util.ULLegacyImporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UnifiedLoggerTest {

    /**
     * Set up again before each test; the logger is taken from the running app instead of being
     * built here.
     */
    private Application app;
    private LocalServer tracking;
    private UnifiedLogger logger;

    @Before
    public void start() throws Exception {
        app = StaticState.startApp();
        tracking = new LocalServer();
        // The tracking URL is replaced before the logger is obtained and the first event logged,
        // so the uploads in every test are expected at this server's /tr.gif.
        APNSupportGlobals.getBuildConfigParams().put("trackingURL", tracking.url("/tr.gif"));
        logger = UnifiedLogger.getLogger(app);
        Map<String, String> params = new HashMap<String, String>();
        params.put("searchTerm", "cats");
        // Every test starts with this one event queued; the first test expects it as the last
        // entry of the uploaded batch.
        logger.log(app, EventType.SearchStep, params);
    }

    @After
    public void stop() {
        tracking.stop();
    }

    /** Flushes until the tracking server has a request. */
    private String flushed() throws InterruptedException {
        // At most 50 rounds of a flush followed by one wait on the server; returns the first
        // request seen, or null after the last round.
        for (int i = 0; i < 50; i++) {
            logger.getFlusher().flush();
            String request = tracking.next(200);
            if (request != null) {
                return request;
            }
        }
        return null;
    }

    private long queued() {
        return rows(ULDbHelper.STATUS_UNSENT);
    }

    /** Counts rows without ULDbHelper, whose every open puts all rows back to unsent. */
    private long rows(int status) {
        // A fresh read-only handle on each call gives a snapshot of the counts while the flusher
        // works on its own connection; closing it in finally keeps repeated polling from leaking
        // handles.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("unifiedlogging.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            // The status is an int constant, so concatenating it into the selection needs no
            // quoting or selection arguments.
            return DatabaseUtils.queryNumEntries(db, ULDbHelper.TABLE_ULLOGS, ULDbHelper.COLUMN_STATUS + "=" + status);
        } finally {
            db.close();
        }
    }

    @Test
    public void aLoggedEventIsPostedToTheTrackingServerAndLeavesTheQueue() throws Exception {
        String request = flushed();
        assertNotNull(request);
        assertTrue(request, request.startsWith("POST /tr.gif"));
        // The body is parsed from everything after the first newline, so the test relies on the
        // request text holding only the request line before the JSON.
        JSONObject body = new JSONObject(request.substring(request.indexOf('\n') + 1));
        JSONArray events = body.getJSONArray("anxEvents");
        // The last entry of anxEvents is read because the batch may hold other events ahead of the
        // one logged in start().
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals("SearchStep", event.getString("anxe"));
        assertEquals("cats", event.getString("searchTerm"));
        // An uploaded row counts as unsent or in-process until the upload finishes, so the test
        // polls up to 50 × 100 ms for both counts to drop to zero.
        for (int i = 0; i < 50 && queued() + inProcess() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, queued() + inProcess());
    }

    private long inProcess() {
        return rows(ULDbHelper.STATUS_IN_PROCESS);
    }

    @Test
    public void aFailedUploadKeepsTheEventForARetry() throws Exception {
        // With a 500 answer the flush still produces a request, but the test expects the row back
        // among the unsent ones (count 1) instead of deleted.
        tracking.answer(500, "");
        assertNotNull(flushed());
        for (int i = 0; i < 50 && queued() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, queued());
        // backing off: the next flush sends nothing
        logger.getFlusher().flush();
        // The back-off is checked by the absence of any request within this wait after an explicit
        // flush.
        assertNull(tracking.next(500));
    }

    /** Requests until one contains the text, or null. */
    private String requestWith(String text) throws InterruptedException {
        // Requests that don't contain the text are consumed and dropped; the loop ends at the
        // first null from next().
        for (String request = tracking.next(5000); request != null; request = tracking.next(5000)) {
            if (request.contains(text)) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void moreThanTwentyQueuedRowsAndThePeriodicFlusherUploadWithoutACall() throws Exception {
        // These 21 rows plus the one from start() make 22 queued rows, over twenty, and the test
        // expects an upload without any flush() call.
        for (int i = 0; i < 21; i++) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("searchTerm", "dog" + i);
            logger.log(app, EventType.SearchStep, params);
        }
        assertNotNull(requestWith("\"searchTerm\":\"dog"));

        // Waits up to 2 s for the in-flight batch to settle, so the unsent count taken next is
        // stable.
        for (int i = 0; i < 20 && inProcess() > 0; i++) {
            Thread.sleep(100);
        }
        long before = queued();
        Map<String, String> params = new HashMap<String, String>();
        params.put("searchTerm", "later");
        logger.log(app, EventType.SearchStep, params);
        // The "later" row must show in the unsent count before the periodic flusher starts, so the
        // request that follows is due to the timer and not to the log call.
        for (int i = 0; i < 50 && queued() == before; i++) {
            Thread.sleep(100);
        }
        logger.getFlusher().startPeriodicFlusher();
        assertNotNull(requestWith("\"later\""));
    }

    @Test
    public void aLegacyPixelRowIsImportedAndSentAsAGet() throws Exception {
        // Writes a Java-serialized ArrayList holding one pixel URL to logQueue.data in the app's
        // files directory; mode 0 is MODE_PRIVATE.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("logQueue.data", 0))) {
            out.writeObject(new ArrayList<String>(Arrays.asList(tracking.url("/pixel?e=1"))));
        }
        ULLegacyImporter.tryImport(app, logger.getFlusher());
        File file = new File(app.getFilesDir(), "logQueue.data");
        // The importer is expected to delete the file once its rows are queued; this polls up to 5
        // s for that.
        for (int i = 0; i < 50 && file.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(file.exists());
        logger.getFlusher().flush();
        // The imported row is sent as a GET of the stored URL's path and query, unlike logged
        // events, which are POSTed as JSON.
        assertNotNull(requestWith("GET /pixel?e=1"));
    }
}
