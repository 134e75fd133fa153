/*
 * Tests the library's tracking side under Robolectric: install referrer handling, the order in
 * which partner and sub ids are resolved and put in the config path, the attribution and crash SDK
 * starts, APK download and update checks, and the import of a legacy log queue. Params shadows
 * APNSupportGlobals so the test's static maps are merged into the params the Application sets.
 * params resets those maps at the start of each test and points every server at a local one.
 * Outgoing traffic is checked by polling LocalServer queues with request, and SDK state by reading
 * static fields with stub. The helpers are static and package-visible, and LeanplumTest imports
 * them.
 */
package com.seldedex.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.seldedex.LocalServer;
import com.seldedex.StaticState;
import com.seldedex.android.support.reporting.HeartBeatBroadcastReceiver;
import com.seldedex.android.support.tracking.APNTrackingReceiver;
import com.seldedex.android.support.update.AppDownloadManager;
import com.seldedex.android.support.update.AppDownloadResponseTask;
import com.seldedex.android.support.update.AppUpdateResponse;
import com.seldedex.android.support.util.LocalBroadcastManager;
import com.seldedex.search.core.LaunchApp;
import com.seldedex.search.core.LauncherActivity;
import com.seldedex.search.core.R;
import com.seldedex.search.core.SearchActivity2;
import com.sun.net.httpserver.HttpServer;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = SupportTrackingTest.Params.class)
public class SupportTrackingTest {

    /**
     * The build, A/B and tracking params are maps that SearchApplication builds in onCreate and the
     * library reads as soon as they are set. This adds the test's entries to the maps as passed, and
     * runs the test's preparation of files and prefs at that moment (with the A/B params, which
     * only the Application sets).
     */
    @Implements(value = APNSupportGlobals.class, isInAndroidSdk = false)
    public static class Params {
        /**
         * Entries put into the Application's build params. putAll runs after the Application
         * filled the map, so on equal keys the test's value wins.
         */
        static final Map<String, String> BUILD = new HashMap<String, String>();
        /**
         * Test variables added the same way to the A/B params.
         */
        static final Map<String, String> AB = new HashMap<String, String>();
        /**
         * Tracking params: an event name mapped to its parameter names.
         */
        static final Map<String, List<String>> TRACKING = new HashMap<String, List<String>>();
        /**
         * Optional hook; null means nothing runs.
         */
        static Consumer<Application> before;

        @Implementation
        protected static void setBuildConfigParams(Map<String, String> params) {
            params.putAll(BUILD);
            // The reflector call with @Direct runs the original static method, so the merged map
            // is stored without re-entering this shadow.
            reflector(Globals.class).setBuildConfigParams(params);
        }

        @Implementation
        protected static void setAbTestParams(Map<String, String> params) {
            params.putAll(AB);
            // The hook gets the running Application and runs before the real setter stores the A/B
            // params.
            if (before != null) {
                before.accept(RuntimeEnvironment.getApplication());
            }
            reflector(Globals.class).setAbTestParams(params);
        }

        @Implementation
        protected static void setTrackingParams(Map<String, List<String>> params) {
            params.putAll(TRACKING);
            reflector(Globals.class).setTrackingParams(params);
        }
    }

    @ForType(APNSupportGlobals.class)
    interface Globals {
        @Static @Direct void setBuildConfigParams(Map<String, String> params);
        @Static @Direct void setAbTestParams(Map<String, String> params);
        @Static @Direct void setTrackingParams(Map<String, List<String>> params);
    }

    /**
     * One 404 server, made on first use and kept in this static field for later calls.
     */
    private static LocalServer elsewhere;

    /**
     * Sets the build params of the next start (key, value, ...) and clears the rest. Servers not
     * given are a local one that answers 404, and the system config folder is a fresh one, so no
     * run reaches an outside host or the machine's /etc/apn/config.
     */
    static void params(String... keyValues) throws Exception {
        // Every test starts from empty maps and no hook, whatever an earlier test set.
        Params.BUILD.clear();
        Params.AB.clear();
        Params.TRACKING.clear();
        Params.before = null;
        if (elsewhere == null) {
            elsewhere = new LocalServer(true).answer(404, "");
        }
        // Tracking and update take full URLs; configuration takes only host and port.
        Params.BUILD.put("trackingURL", elsewhere.url("/tr.gif"));
        Params.BUILD.put("configurationURL", elsewhere.authority());
        Params.BUILD.put("appUpdateURL", elsewhere.url("/update"));
        // A new temp folder per call, so conf files written by one test are not seen by another.
        Params.BUILD.put("systemConfigDir", RuntimeEnvironment.getTempDirectory().create("conf").toString());
        // Given pairs are put last and so replace the defaults above, for example
        // configurationURL.
        for (int i = 0; i < keyValues.length; i += 2) {
            Params.BUILD.put(keyValues[i], keyValues[i + 1]);
        }
    }

    /** A static field of a stand-in, which keeps what the library hands it. */
    static Object stub(String type, String field) throws Exception {
        // getDeclaredField finds only fields declared on that class itself. get(null) needs a
        // static field and throws NullPointerException for an instance one.
        Field f = Class.forName(type).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** The next request to the server that contains all the parts, running poke before each wait. */
    static String request(LocalServer server, Runnable poke, String... parts) throws InterruptedException {
        // Up to 50 rounds of poke and a 200 ms wait, about 10 seconds plus poke time. A request
        // missing a part is passed over and the next one is read.
        for (int i = 0; i < 50; i++) {
            if (poke != null) {
                poke.run();
            }
            String request = server.next(200);
            // A null request means the wait ran out; with no parts given, any request matches.
            boolean all = request != null;
            for (int p = 0; all && p < parts.length; p++) {
                all = request.contains(parts[p]);
            }
            if (all) {
                return request;
            }
        }
        // Null when no matching request came in during all the rounds.
        return null;
    }

    /** Waits for the config refresh of the start, so that a later forced one is not skipped. */
    static String startRefresh(LocalServer config) throws InterruptedException {
        // Decoded so callers can match plain text such as target={"all":"true"}.
        String request = Uri.decode(request(config, null, "GET /configuration-api/configuration/"));
        refreshed();
        return request;
    }

    static void refreshed() throws InterruptedException {
        // At most 100 checks at 50 ms; it returns without failing if the flag stays set.
        for (int i = 0; i < 100 && APNAndroidSupport.refreshInProgress; i++) {
            Thread.sleep(50);
        }
    }

    static String asset() throws Exception {
        // The path is relative, so it resolves against the working directory of the test run.
        return new String(Files.readAllBytes(new File("src/main/assets/configuration.json").toPath()));
    }

    private static PendingIntent heartBeat(Context app, int flags) {
        // PendingIntents match on intent and request code. With FLAG_NO_CREATE this returns the
        // existing one for this receiver and code 0, or null, instead of creating one.
        return PendingIntent.getBroadcast(app, 0, new Intent(app, HeartBeatBroadcastReceiver.class), flags);
    }

    @Test
    public void anInstallReferrerKeepsItsCampaignAndPartnerLogsItReArmsTheHeartbeatAndRefreshesTheConfigWithItsParams() throws Exception {
        // A config answer stops the refreshes for a day, so only a forced one asks again.
        LocalServer server = new LocalServer(true).answer(200, asset());
        // Tracking and config share this server, so both kinds of request queue in one place.
        params("trackingURL", server.url("/tr.gif"), "configurationURL", server.authority());
        final Application app = StaticState.startApp();
        // The start's refresh must end first, or the referrer's forced refresh could be skipped.
        startRefresh(server);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancels the heartbeat armed at start, so an alarm found later comes from the referrer
        // broadcast.
        alarms.cancel(heartBeat(app, PendingIntent.FLAG_NO_CREATE));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        app.sendBroadcast(new Intent(APNTrackingReceiver.INSTALL_REFERRER_ACTION).setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=s&utm_campaign=c&partner_id=P1&o=abc"));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("P1", APNAndroidSupport.getPartnerId());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(HeartBeatBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The refreshed config path now holds P1 as the last segment before the query.
        String refresh = request(server, null, "GET /configuration-api/configuration/", "/P1?");
        // The request text is split on spaces and newlines. Element 1 is the request target, and
        // its ref_params query value is JSON of the referrer's fields.
        JSONObject ref = new JSONObject(Uri.parse(refresh.split("[ \n]")[1]).getQueryParameter("ref_params"));
        assertEquals("s", ref.getString("utm_source"));
        assertEquals("c", ref.getString("utm_campaign"));
        assertEquals("P1", ref.getString("partner_id"));
        assertEquals("abc", ref.getString("o"));
        final UnifiedLogger logger = UnifiedLogger.getLogger(app);
        // Flushes the logger before each wait so queued events get uploaded.
        String upload = request(server, () -> logger.getFlusher().flush(), "POST /tr.gif", "InstallReferrerReceived");
        // Everything after the first newline is taken as the JSON body.
        JSONObject body = new JSONObject(upload.substring(upload.indexOf('\n') + 1));
        assertEquals("s", body.getString("refCampaignSource"));
        JSONArray events = body.getJSONArray("anxEvents");
        JSONObject event = events.getJSONObject(0);
        // Scans from the first event; if the event is missing, getJSONObject throws once past the
        // end.
        for (int i = 1; !event.getString("anxe").equals("InstallReferrerReceived"); i++) {
            event = events.getJSONObject(i);
        }
        assertEquals("^^c", event.getString("anxp"));
        assertEquals("abc", event.getString("o"));
        assertEquals("P1", event.getString("partnerId"));

        // Without a referrer it still re-arms the heartbeat and forces a refresh.
        refreshed();
        // Cancels again so the assertion below proves a new arm.
        alarms.cancel(heartBeat(app, PendingIntent.FLAG_NO_CREATE));
        app.sendBroadcast(new Intent(APNTrackingReceiver.INSTALL_REFERRER_ACTION).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // Any config request now counts, since this broadcast carries no partner id.
        assertNotNull(request(server, null, "GET /configuration-api/configuration/"));
    }

    /** Waits, idling the main looper, until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of idling and a 50 ms sleep; on timeout the caller's assertion
        // reports.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void anApkOfUnknownLengthIsCheckedAndInstalledFromTheAppsOwnFilesAndACutCheckFails() throws Exception {
        params();
        Application app = StaticState.startApp();
        byte[] apk = "an apk".getBytes();
        // The JDK's HTTP server on loopback with port 0, so the system picks a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apk", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no length
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        // Sends one complete JSON line and then throws, so the chunked answer ends without its
        // last chunk.
        server.createContext("/check", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"latestVersion\":2}\n".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("the connection drops before the last chunk");
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            List<String> completed = new ArrayList<String>();
            AppDownloadManager manager = new AppDownloadManager(activity, null);
            // The MD5 as 32 lower-case hex digits. BigInteger with signum 1 reads the digest as
            // positive, and %032x restores leading zeros: a digest starting with byte 0x0a gives
            // 0a, not a.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
            manager.startApkDownload(() -> completed.add("done"), new AppUpdateResponse(0, base + "/apk", md5, 0));
            // Waits for the download to finish and the install screen to start.
            until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            // The APK is installed from a file under the app's cache dir.
            assertTrue(install.getData().getPath().startsWith(app.getCacheDir().getPath()));
            // The completion callback ran exactly once.
            assertEquals(1, completed.size());

            List<Intent> answers = new ArrayList<Intent>();
            IntentFilter filter = new IntentFilter(AppDownloadManager.PROCESS_UPDATE_RESPONSE);
            // The DEFAULT category lets answers that carry it match this filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    answers.add(intent);
                }
            }, filter);
            new AppDownloadResponseTask(app).execute(base + "/check");
            until(() -> !answers.isEmpty());
            // The default true means only an explicit false extra passes.
            assertFalse(answers.get(0).getBooleanExtra(AppDownloadResponseTask.RESPONSE_SUCCESS, true));
        } finally {
            // Stops at once, with no delay for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void theReferrerThenTheBuildThenTheSavedPrefsGiveThePartnerAndSubIdAndTheConfigPath() throws Exception {
        LocalServer config = new LocalServer(true).answer(404, "");
        params("oemId", "OEM", "subId", "SUB", "targeting", "subid", "configurationURL", config.authority());
        Application app = StaticState.startApp();

        // No tracker id from the attribution SDK: no /appattach, the build's ids.
        String path = startRefresh(config);
        // The path starts with the unknown segment and ends in the build's ids, OEM then SUB.
        assertTrue(path, path.contains("/configuration-api/configuration/unknown/"));
        assertTrue(path, !path.contains("/appattach/") && path.contains("/OEM/SUB?"));
        // Targeting by sub id sends target={"all":"true"}; without the targeting param it is
        // country serverLookup, as in the next test.
        assertTrue(path, path.contains("target={\"all\":\"true\"}"));
        assertEquals("OEM", APNAndroidSupport.getPartnerId());
        assertEquals("SUB", APNAndroidSupport.getSubId());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A partner id from the referrer prefs wins over the build's oemId.
        prefs.edit().putString("partner_id_from_ref", "REF").commit();
        assertEquals("REF", APNAndroidSupport.getPartnerId());
        // Without referrer and build ids, the saved ones; the referrer's id was saved.
        prefs.edit().remove("partner_id_from_ref").commit();
        // Removes the build ids from the live map, so the lookup falls through to the saved prefs.
        APNSupportGlobals.getBuildConfigParams().remove("oemId");
        APNSupportGlobals.getBuildConfigParams().remove("subId");
        assertEquals("REF", APNAndroidSupport.getPartnerId());
        assertEquals("SUB", APNAndroidSupport.getSubId());

        // A ZTE partner takes the carrier from the system properties.
        prefs.edit().putString("partner_id", "ZTE5").commit();
        // For this saved partner id the sub id comes from these two system properties, and
        // isSubIdChanged then reports true.
        ShadowSystemProperties.override("ro.cdma.home.operator.alpha", "Virgin Mobile");
        ShadowSystemProperties.override("ro.home.operator.carrierid", "823");
        assertEquals("assurancewireless", APNAndroidSupport.getSubId());
        assertTrue(APNAndroidSupport.isSubIdChanged());
    }

    @Test
    public void withoutIdsTheConfFileNamesThemAndTheCountryIsTargeted() throws Exception {
        LocalServer config = new LocalServer(true).answer(404, "");
        params("configurationURL", config.authority());
        // With no ids in the build, a conf file named package_CONF_CSUB.conf in the system config
        // dir supplies CONF as partner id and CSUB as sub id.
        Files.write(new File(Params.BUILD.get("systemConfigDir"), "com.seldedex.search.core_CONF_CSUB.conf").toPath(),
                asset().getBytes());
        StaticState.startApp();

        String path = startRefresh(config);
        assertTrue(path, path.contains("/CONF/CSUB?"));
        // Without a targeting param the country is targeted, with serverLookup as its value.
        assertTrue(path, path.contains("target={\"country\":\"serverLookup\"}"));
        assertEquals("CONF", APNAndroidSupport.getPartnerId());
        assertEquals("CSUB", APNAndroidSupport.getSubId());
    }

    @Test
    public void theTrackingSdkIsEnabledAndAResumeSetsTheSecondaryIdAndTheFirstSearchTheTertiary() throws Exception {
        params();
        // The suggestions and the result page ask the local server too.
        Files.write(new File(Params.BUILD.get("systemConfigDir"), "com.seldedex.search.core.conf").toPath(),
                asset().replaceAll("https://\\w+\\.example", elsewhere.url("")).getBytes());
        SearchActivity2 search = LaunchApp.launch();
        // After the launch the tracking SDK is enabled with the application context, and the
        // resume has set trackingId to secondary.
        assertEquals(true, stub("com.appattach.tracking.Tracker", "enabled"));
        assertSame(search.getApplicationContext(), stub("com.appattach.tracking.Tracker", "context"));
        assertEquals("secondary", stub("com.appattach.tracking.Tracker", "trackingId"));

        TextView box = (TextView) search.findViewById(R.id.clearable_search_box);
        box.setText("cats");
        // The search action submits cats; after idling, the first search has set trackingId to
        // tertiary.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tertiary", stub("com.appattach.tracking.Tracker", "trackingId"));
    }

    @Test
    public void withItsIdTheCrashSdkStartsWithTheListenerAndRunsOnEveryResume() throws Exception {
        params("hockeyAppId", "H1", "oemId", "OEM", "subId", "SUB");
        Application app = StaticState.startApp();
        assertEquals("H1", stub("net.hockeyapp.android.CrashManager", "appId"));
        CrashManagerListener listener = (CrashManagerListener) stub("net.hockeyapp.android.CrashManager", "listener");
        // The crash listener describes the build's partner and sub ids and uses the library's
        // unique user id.
        assertEquals("partnerId: OEM, subId: SUB", listener.getDescription());
        assertEquals(SdkUtils.getUniqueUserId(app), listener.getUserID());
        assertTrue(listener.shouldAutoUploadCrashes());

        // Clears the static listener so the assertion after the next activity proves the resume
        // set it again; assertSame shows it is the same listener object.
        Field field = CrashManager.class.getDeclaredField("listener");
        field.setAccessible(true);
        field.set(null, null);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertSame(listener, stub("net.hockeyapp.android.CrashManager", "listener"));
    }

    @Test
    public void withoutItsIdTheCrashSdkIsNeverCalled() throws Exception {
        params();
        LaunchApp.launch();
        // Without hockeyAppId both fields stay null.
        assertNull(stub("net.hockeyapp.android.CrashManager", "appId"));
        assertNull(stub("net.hockeyapp.android.CrashManager", "listener"));
    }

    @Test
    public void aLegacyLogQueueIsImportedIntoTheQueueOnceAndDeleted() throws Exception {
        // Two servers: tracking gets the JSON events, and pixels gets the plain URL entries.
        LocalServer tracking = new LocalServer();
        LocalServer pixels = new LocalServer();
        params("trackingURL", tracking.url("/tr.gif"));
        // A legacy queue mixing one JSON event and one pixel URL.
        final List<String> queue = new ArrayList<String>(Arrays.asList("{\"anxe\":\"Legacy\"}", pixels.url("/pixel")));
        Params.before = app -> {
            // Java serialization of the list into the app's files dir, mode 0 being private. This
            // runs from the hook during the Application's start.
            try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("logQueue.data", 0))) {
                out.writeObject(queue);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        final Application app = StaticState.startApp();

        final UnifiedLogger logger = UnifiedLogger.getLogger(app);
        // The JSON entry is posted to the tracking URL.
        assertNotNull(request(tracking, () -> logger.getFlusher().flush(), "POST /tr.gif", "\"anxe\":\"Legacy\""));
        // The URL entry is requested as a GET.
        assertNotNull(request(pixels, () -> logger.getFlusher().flush(), "GET /pixel"));
        File file = new File(app.getFilesDir(), "logQueue.data");
        // The file is deleted asynchronously, so this waits up to about 1 second.
        for (int i = 0; i < 20 && file.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(file.exists());
    }

    @Test
    public void aLegacyLogQueueThatCannotBeReadIsKept() throws Exception {
        params();
        Params.before = app -> {
            try {
                // Bytes that are not a serialized list.
                Files.write(new File(app.getFilesDir(), "logQueue.data").toPath(), "not a list".getBytes());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        Application app = StaticState.startApp();
        // A fixed wait, since there is no event to poll for, before checking that the file is
        // still there.
        Thread.sleep(500);
        assertTrue(new File(app.getFilesDir(), "logQueue.data").exists());
    }
}
