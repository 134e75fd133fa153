package com.seldedex.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;

import com.seldedex.LocalServer;
import com.seldedex.StaticState;
import com.seldedex.android.support.db.ULDbHelper;
import com.seldedex.android.support.event.EventType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UnifiedLoggerTest {

    private Application app;
    private LocalServer tracking;
    private UnifiedLogger logger;

    @Before
    public void start() throws Exception {
        app = StaticState.startApp();
        tracking = new LocalServer();
        APNSupportGlobals.getBuildConfigParams().put("trackingURL", tracking.url("/tr.gif"));
        logger = UnifiedLogger.getLogger(app);
        Map<String, String> params = new HashMap<String, String>();
        params.put("searchTerm", "cats");
        logger.log(app, EventType.SearchStep, params);
    }

    @After
    public void stop() {
        tracking.stop();
    }

    /** Flushes until the tracking server has a request. */
    private String flushed() throws InterruptedException {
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
        return DatabaseUtils.queryNumEntries(new ULDbHelper(app).getReadableDatabase(), ULDbHelper.TABLE_ULLOGS,
                ULDbHelper.COLUMN_STATUS + "=" + ULDbHelper.STATUS_UNSENT);
    }

    @Test
    public void aLoggedEventIsPostedToTheTrackingServerAndLeavesTheQueue() throws Exception {
        String request = flushed();
        assertNotNull(request);
        assertTrue(request, request.startsWith("POST /tr.gif"));
        JSONObject body = new JSONObject(request.substring(request.indexOf('\n') + 1));
        JSONArray events = body.getJSONArray("anxEvents");
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals("SearchStep", event.getString("anxe"));
        assertEquals("cats", event.getString("searchTerm"));
        for (int i = 0; i < 50 && queued() + inProcess() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, queued() + inProcess());
    }

    private long inProcess() {
        return DatabaseUtils.queryNumEntries(new ULDbHelper(app).getReadableDatabase(), ULDbHelper.TABLE_ULLOGS,
                ULDbHelper.COLUMN_STATUS + "=" + ULDbHelper.STATUS_IN_PROCESS);
    }

    @Test
    public void aFailedUploadKeepsTheEventForARetry() throws Exception {
        tracking.answer(500, "");
        assertNotNull(flushed());
        for (int i = 0; i < 50 && queued() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, queued());
    }
}
