/*
 * Tests where ConfigManager gets its PartnerConfig: the bundled asset on a first start, a server
 * answer on a forced or daily refresh, and the copy saved in the default prefs on the next start.
 * It also tests how targeted variants of optional features are chosen. Refreshes run in the
 * background while APNAndroidSupport.refreshInProgress is set, so the helpers wait for it to clear
 * before redirecting or forcing one. A restart is StaticState.startApp followed by the
 * Application's onCreate, and a LocalServer queues each request it gets for next to read with a
 * timeout.
 */
package com.seldedex.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.seldedex.LocalServer;
import com.seldedex.StaticState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PartnerConfigTest {

    /**
     * Its ocode differs from the asset's, so each assertion shows which source was used.
     */
    private static final String SERVER_CONFIG = "{\"features\":{\"search\":{\"ocode\":\"fromserver\","
            + "\"url\":\"https://search.example/s?xx\"},\"ss\":{\"defaultLang\":\"en\"}},\"optionalFeatures\":{}}";

    @Test
    public void firstStartReadsTheAssetAndTheSearchUrlCarriesTheOcode() {
        Application app = StaticState.startApp();

        PartnerConfig config = ConfigManager.getInstance(app).getPartnerConfig();
        assertEquals("seldedex", config.getoCode());
        String url = config.getUrl();
        // The asset's ocode appears in the built search URL as the o parameter, and the URL ends
        // in an empty q= value.
        assertTrue(url, url.startsWith("https://search.example/search?o=seldedex&mgct=wid&"));
        assertTrue(url, url.endsWith("&q="));
    }

    /** After the refresh that the start began, towards the default server. */
    private static void useServer(LocalServer server) throws InterruptedException {
        // The start's own refresh goes to the configured server; waiting for it first means only
        // later refreshes use the local one.
        refreshDone();
        // Edits the live build params map, so the next refresh reads it. The value is host and
        // port only, and the library adds the path.
        APNSupportGlobals.getBuildConfigParams().put("configurationURL", server.authority());
    }

    private static void refreshDone() throws InterruptedException {
        // At most 100 checks at 50 ms, about 5 seconds. On timeout it returns without failing, and
        // the later assertions report.
        for (int i = 0; i < 100 && APNAndroidSupport.refreshInProgress; i++) {
            Thread.sleep(50);
        }
    }

    private static void forceRefresh() throws InterruptedException {
        refreshDone();
        APNAndroidSupport.forcePartnerConfigUpdate();
    }

    @Test
    public void aForcedUpdateFetchesSavesAndNotifiesAndTheNextStartReadsTheSavedCopy() throws Exception {
        Application app = StaticState.startApp();
        LocalServer server = new LocalServer(true).answer(200, SERVER_CONFIG);
        try {
            useServer(server);
            List<PartnerConfig> changed = new CopyOnWriteArrayList<PartnerConfig>();
            // A CopyOnWriteArrayList, since the listener may add from the refresh thread while the
            // test reads.
            ConfigManager.getInstance(app).registerEventListener(changed::add);

            forceRefresh();
            String request = server.next(5000);
            assertNotNull(request);
            // The request line is GET followed by the path the library built, starting with the
            // unknown segment.
            assertTrue(request, request.startsWith("GET /configuration-api/configuration/unknown/"));
            assertTrue(APNAndroidSupport.getConfigURI().startsWith("https://"));
            assertTrue(request, request.contains("v=4") && request.contains("target="));
            // Waits up to about 5 seconds for the change listener.
            for (int i = 0; i < 100 && changed.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals("fromserver", changed.get(0).getoCode());
            assertEquals("fromserver", ConfigManager.getInstance(app).getPartnerConfig().getoCode());

            // the daily refresh: not again within the day, again once a day has passed
            refreshDone();
            // A request within 300 ms would mean a second refresh right after a successful one.
            assertNull(server.next(300));
            // Sets the last refresh back 25 hours, 90,000,000 ms, which is beyond a day.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putLong("last_refresh_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
            // Reading the config is what starts the overdue refresh.
            ConfigManager.getInstance(app).getPartnerConfig();
            assertNotNull(server.next(5000));
            // Lets that refresh end before the restart below.
            refreshDone();

            // the next process start reads the saved copy
            StaticState.startApp();
            // Re-running onCreate on the same Application acts as a new process start, and the
            // saved copy wins over the asset.
            app.onCreate();
            assertEquals("fromserver", ConfigManager.getInstance(app).getPartnerConfig().getoCode());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void aFailedOrNonJsonAnswerKeepsTheConfig() throws Exception {
        Application app = StaticState.startApp();
        LocalServer server = new LocalServer(true);
        try {
            useServer(server);
            List<PartnerConfig> changed = new CopyOnWriteArrayList<PartnerConfig>();
            ConfigManager.getInstance(app).registerEventListener(changed::add);
            // A 500 with a valid body and a 200 with an HTML body; in both cases the config must
            // stay the asset's.
            for (String[] answer : new String[][] {{"500", SERVER_CONFIG}, {"200", "<html>busy</html>"}}) {
                server.answer(Integer.parseInt(answer[0]), answer[1]);
                forceRefresh();
                // Each refresh must have reached the server, so the kept config is not just the
                // result of a missing request.
                assertNotNull(server.next(5000));
                refreshDone();
                assertEquals("seldedex", ConfigManager.getInstance(app).getPartnerConfig().getoCode());
            }
            // Neither failure notified the listeners.
            assertTrue(changed.isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCorruptSavedCopyGivesWayToTheAssetAndARefreshFillsAConfigThatNeverParsed() throws Exception {
        Application app = StaticState.startApp();
        refreshDone();
        // A truncated JSON under the package name plus .conf, a key without partner or sub ids.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("com.seldedex.search.core.conf", "{\"features\":").commit();
        StaticState.startApp();
        app.onCreate();
        // The saved copy cannot be parsed, so the start falls back to the asset.
        assertEquals("seldedex", ConfigManager.getInstance(app).getPartnerConfig().getoCode());

        LocalServer server = new LocalServer(true).answer(200, SERVER_CONFIG);
        try {
            useServer(server);
            // Clearing the static config models a config that never parsed, and the forced refresh
            // must fill it.
            APNAndroidSupport.config = null;
            forceRefresh();
            assertNotNull(server.next(5000));
            refreshDone();
            assertEquals("fromserver", ConfigManager.getInstance(app).getPartnerConfig().getoCode());
        } finally {
            server.stop();
        }
    }

    /**
     * getFeature gives the chosen variant, and getString throws JSONException when that variant
     * has no url.
     */
    private static String banner(PartnerConfig config) throws Exception {
        return config.getFeature("banner").getString("url");
    }

    /**
     * The smallest config with search and ss features, plus the given banner variants.
     */
    private static PartnerConfig withBanner(Application app, String variants) throws Exception {
        return new PartnerConfig(app, new JSONObject("{\"features\":{\"search\":{\"ocode\":\"o\",\"url\":\"u?xx\"},"
                + "\"ss\":{\"defaultLang\":\"en\"}},\"optionalFeatures\":{\"banner\":" + variants + "}}"));
    }

    @Test
    public void targetedFeatureVariantsResolveByCountryAbTestAndSubId() throws Exception {
        Application app = StaticState.startApp();
        // The JVM's default country, so the test fits whatever locale it runs under; it must not
        // be ZZ.
        String country = Locale.getDefault().getCountry();

        String byCountry = "[{\"url\":\"all\"},{\"target\":{\"country\":[\"ZZ\"]},\"url\":\"zz\"},"
                + "{\"target\":{\"country\":[\"" + country + "\"]},\"url\":\"local\"},{\"url\":\"late\"}]";
        // The variant for the local country wins over the untargeted entries before and after it.
        assertEquals("local", banner(withBanner(app, byCountry)));
        // With no matching country the untargeted variant is chosen.
        assertEquals("all", banner(withBanner(app, "[{\"url\":\"all\"},{\"target\":{\"country\":[\"ZZ\"]},\"url\":\"zz\"}]")));
        // no variant for the country and no fallback: no banner and no tracking id
        PartnerConfig none = withBanner(app, "[{\"target\":{\"country\":[\"ZZ\"]},\"url\":\"zz\",\"onclickUrl\":\"zz\"}]");
        assertNull(none.getFeatureBannerUrl());
        assertNull(none.getFeatureBannerOnClickUrl());
        // A tracking feature given as variants behaves the same way: with no match, getCbId is
        // null.
        assertNull(new PartnerConfig(app, new JSONObject("{\"features\":{\"search\":{\"ocode\":\"o\",\"url\":\"u?xx\"},"
                + "\"ss\":{\"defaultLang\":\"en\"},\"tracking\":[{\"target\":{\"country\":[\"ZZ\"]},\"cbid\":\"zz\"}]},"
                + "\"optionalFeatures\":{}}")).getCbId());

        // The t1 variant needs both the country and abtestId T1 to match, so before T1 is added
        // the untargeted one wins.
        String byTest = "[{\"url\":\"all\"},{\"target\":{\"country\":[\"" + country + "\"],\"abtestId\":[\"T1\"]},\"url\":\"t1\"}]";
        assertEquals("all", banner(withBanner(app, byTest)));
        // Adds T1 to the shared targeting, where it stays for the rest of this test.
        APNAndroidSupport.addABTestTargeting("T1");
        assertEquals("t1", banner(withBanner(app, byTest)));

        // a build that targets by sub id
        refreshDone();
        StaticState.startApp();
        Map<String, String> params = new HashMap<String, String>();
        params.put("targeting", "subid");
        params.put("subId", "s1");
        // This class declares no shadows, so the real setter stores targeting by sub id with subId
        // s1.
        APNSupportGlobals.setBuildConfigParams(params);
        ConfigManager.getInstance(app);
        String bySubId = "[{\"url\":\"all\"},{\"target\":{\"subid\":[\"s2\"]},\"url\":\"s2\"},{\"target\":{\"subid\":[\"s1\"]},\"url\":\"s1\"}]";
        // Of the two sub id variants only s1 matches, and it wins over the untargeted one.
        assertEquals("s1", banner(withBanner(app, bySubId)));
    }
}
