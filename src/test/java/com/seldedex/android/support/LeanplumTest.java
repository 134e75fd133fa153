/*
 * Checks how the library configures and drives the Leanplum SDK. Each test fills the static maps
 * of SupportTrackingTest.Params, starts the app or an activity, and then reads static fields of
 * the SDK's classes by reflection through stub to see the attributes, app id, registered actions
 * and tracked events. paramsOn turns the feature on by saving the ON config in the default prefs
 * from the Params hook, which runs while the Application sets its params, so the library finds
 * that config at start. The update actions are fired with Leanplum.triggerAction. Their effects
 * show up as a GET on a LocalServer and as funnel steps queued by updateSteps.
 */
package com.seldedex.android.support;

import static com.seldedex.android.support.SupportTrackingTest.params;
import static com.seldedex.android.support.SupportTrackingTest.request;
import static com.seldedex.android.support.SupportTrackingTest.startRefresh;
import static com.seldedex.android.support.SupportTrackingTest.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.leanplum.Leanplum;
import com.seldedex.LocalServer;
import com.seldedex.StaticState;
import com.seldedex.android.support.SupportTrackingTest.Params;
import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.vendor.leanplum.LeanplumWrapper;
import com.seldedex.search.core.LaunchApp;
import com.seldedex.search.core.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = SupportTrackingTest.Params.class)
public class LeanplumTest {

    /**
     * The search ocode oc1 and the tracking cbid CB1 come back as the ocode and cbId user
     * attributes in the first test. The leanplum feature with enabled true is what lets the SDK
     * start, as the second test shows by serving this text only later.
     */
    static final String ON = "{\"features\":{\"search\":{\"ocode\":\"oc1\",\"url\":\"https://search.example/s?xx\"},"
            + "\"ss\":{\"defaultLang\":\"en\"},\"tracking\":{\"cbid\":\"CB1\"},\"leanplum\":{\"enabled\":true}},"
            + "\"optionalFeatures\":{}}";

    /** The marketing SDK's keys and ids, and the config above saved where the library looks first. */
    static void paramsOn(String... more) throws Exception {
        // params clears all maps and the hook first, so these keys land in a fresh build map next
        // to the local 404 servers. OEM and SUB reappear as the partnerId and subId attributes.
        params("leanplumAppId", "LP1", "leanplumAccessKey", "K1", "oemId", "OEM", "subId", "SUB");
        // Extra entries come as key, value pairs read two at a time; an odd count makes more[i +
        // 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2) {
            Params.BUILD.put(more[i], more[i + 1]);
        }
        // The prefs key is the package name followed by _OEM_SUB.conf. commit writes
        // synchronously, so the copy is in place before the start goes on.
        Params.before = app -> PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getPackageName() + "_OEM_SUB.conf", ON).commit();
    }

    /** The funnel steps of the update events logged from now on. */
    static LinkedBlockingQueue<String> updateSteps(Application app) {
        // A blocking queue lets the test wait with poll and a timeout for steps that the listener
        // may add from another thread.
        final LinkedBlockingQueue<String> steps = new LinkedBlockingQueue<String>();
        // The type list limits delivery to ApplicationUpdateStep events, and events logged before
        // this call are not seen.
        APNSupportFacade.getInstance(app).getEventBus().registerReportingEventListener(
                (context, event) -> {
                    // Only funnelStep values such as PROMPT, ACCEPT or DEFER are queued, in the
                    // order they are logged.
                    if (event.get("anxe").equals(EventType.ApplicationUpdateStep.toString())) {
                        steps.add(event.get("funnelStep"));
                    }
                }, new ArrayList<String>(Arrays.asList(EventType.ApplicationUpdateStep.toString())));
        return steps;
    }

    @Test
    public void theSdkStartsOnTheFirstActivityWithTheAppsAttributesAndGetsTheListedEvents() throws Exception {
        paramsOn();
        // Asks the library to pass ScreenView to the SDK with its screenName parameter, which
        // arrives as ScreenView{screenName=SearchActivity2} once the search activity is shown.
        Params.TRACKING.put("ScreenView", Arrays.asList("screenName"));
        LaunchApp.launch();

        Map<?, ?> attributes = (Map<?, ?>) stub("com.leanplum.Leanplum", "userAttributes");
        assertEquals("com.seldedex.search.core", attributes.get("package"));
        assertEquals("OEM", attributes.get("partnerId"));
        assertEquals("SUB", attributes.get("subId"));
        assertEquals("oc1", attributes.get("ocode"));
        assertEquals("CB1", attributes.get("cbId"));
        // versionCode must be stored as an Integer: assertEquals compares boxed objects, so a Long
        // 1 would fail.
        assertEquals(1, attributes.get("versionCode"));
        assertEquals("LP1", stub("com.leanplum.Leanplum", "appId"));
        assertEquals(false, stub("com.leanplum.Leanplum", "developmentMode"));
        Map<?, ?> actions = (Map<?, ?>) stub("com.leanplum.Leanplum", "actionArgs");
        // These two names are the ones the later tests pass to triggerAction; the key set is
        // printed on failure.
        assertTrue(actions.keySet().toString(), actions.containsKey("Update Action") && actions.containsKey("Update Center Popup"));
        List<?> tracked = (List<?>) stub("com.leanplum.Leanplum", "trackedEvents");
        // Events are tracked asynchronously. This polls the same list object up to 50 times at 100
        // ms, about 5 seconds, and stops at the first entry.
        for (int i = 0; i < 50 && tracked.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(tracked.toString(), tracked.contains("ScreenView{screenName=SearchActivity2}"));
    }

    @Test
    public void turnedOffInTheConfigTheSdkWaitsForAConfigChangeAndStartsThen() throws Exception {
        // The config server answers 404 and params saves no config, so the start has no leanplum
        // feature and the SDK must stay unconfigured.
        LocalServer config = new LocalServer(true).answer(404, "");
        params("leanplumAppId", "LP1", "leanplumAccessKey", "K1", "configurationURL", config.authority());
        StaticState.startApp();
        // Waits for the start's own refresh to finish, so the forced update below is not skipped
        // while one is in progress.
        startRefresh(config);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertNull(stub("com.leanplum.Leanplum", "appId"));

        config.answer(200, ON);
        // The forced refresh now gets ON, and the loop waits up to about 5 seconds for the app id
        // to appear.
        APNAndroidSupport.forcePartnerConfigUpdate();
        for (int i = 0; i < 50 && stub("com.leanplum.Leanplum", "appId") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("LP1", stub("com.leanplum.Leanplum", "appId"));
        // The config change configures the SDK but does not start it; only the next activity setup
        // does.
        assertEquals(false, stub("com.leanplum.Leanplum", "started"));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(true, stub("com.leanplum.Leanplum", "started"));
    }

    @Test
    public void whenTheSdksVariablesChangeTheAbListenersGetTheBuildsTestVariablesAndTheTestIdIsTargeted() throws Exception {
        paramsOn();
        Params.AB.put("buttonColor", "blue");
        Application app = StaticState.startApp();
        final LinkedBlockingQueue<Map<String, String>> changes = new LinkedBlockingQueue<Map<String, String>>();
        // Registered before the activity is set up, so the change reported on start is not missed.
        APNSupportFacade.getInstance(app).getEventBus().registerABTestEventListener(
                (context, variables) -> changes.add(variables));
        // The SDK syncs this variable from its server.
        LeanplumWrapper.abtestId = "T7";
        Robolectric.buildActivity(LauncherActivity.class).setup();

        Map<String, String> variables = changes.poll(5, TimeUnit.SECONDS);
        assertNotNull(variables);
        assertEquals("blue", variables.get("buttonColor"));
        // The test id is added to the targeting map and also saved in the default prefs under
        // abtestId.
        assertEquals("T7", APNAndroidSupport.getTargeting().get("abtestId"));
        assertEquals("T7", PreferenceManager.getDefaultSharedPreferences(app).getString("abtestId", null));
    }

    @Test
    public void theUpdateActionDownloadsTheApkItIsGivenAndLogsAccept() throws Exception {
        LocalServer download = new LocalServer().answer(200, "apk");
        paramsOn();
        Application app = LaunchApp.launch().getApplication();
        LinkedBlockingQueue<String> steps = updateSteps(app);

        Map<String, Object> values = new HashMap<String, Object>();
        values.put("Download URL", download.url("/app.apk"));
        values.put("Checksum", "0");
        // Runs the action registered under this name with these values, and the assertion requires
        // a true result.
        assertTrue(Leanplum.triggerAction("Update Action", values));
        // Idles the main looper before each wait so work posted there runs, then waits for the GET
        // of the given path.
        assertNotNull(request(download, () -> shadowOf(Looper.getMainLooper()).idle(), "GET /app.apk"));
        assertEquals("ACCEPT", steps.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void theUpdatePopupShowsItsArgumentsAndItsButtonsDownloadOrDefer() throws Exception {
        LocalServer download = new LocalServer().answer(200, "apk");
        paramsOn();
        Application app = LaunchApp.launch().getApplication();
        LinkedBlockingQueue<String> steps = updateSteps(app);

        Map<String, Object> values = new HashMap<String, Object>();
        values.put("Title.Text", "New version");
        // An int color value; the title's text color must match it exactly.
        values.put("Title.Color", Color.RED);
        values.put("Subtitle.Text", "2.0");
        values.put("Message.Text", "Faster search");
        values.put("Accept button.Text", "Get it");
        values.put("Dismiss button.Text", "Not now");
        values.put("Download URL", download.url("/app.apk"));
        assertTrue(Leanplum.triggerAction("Update Center Popup", values));
        // The popup must already be showing when triggerAction returns, since it is looked up
        // right after.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("PROMPT", steps.poll(5, TimeUnit.SECONDS));
        TextView title = (TextView) popup.findViewById(R.id.page_title);
        assertEquals("New version", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals("2.0", ((TextView) popup.findViewById(R.id.page_subtitle)).getText().toString());
        assertEquals("Faster search", ((TextView) popup.findViewById(R.id.page_message)).getText().toString());
        TextView dismiss = (TextView) popup.findViewById(R.id.dismiss_btn);
        assertEquals("Not now", dismiss.getText().toString());
        // No dismiss color is passed, so DKGRAY is the default the popup applies.
        assertEquals(Color.DKGRAY, dismiss.getCurrentTextColor());
        TextView accept = (TextView) popup.findViewById(R.id.accept_btn);
        assertEquals("Get it", accept.getText().toString());

        // Accept closes the popup, downloads from the given URL and logs ACCEPT.
        accept.performClick();
        assertFalse(popup.isShowing());
        assertNotNull(request(download, () -> shadowOf(Looper.getMainLooper()).idle(), "GET /app.apk"));
        assertEquals("ACCEPT", steps.poll(5, TimeUnit.SECONDS));

        // A second popup with the same values. Its PROMPT must be polled before the dismiss step,
        // because the queue hands steps out in order.
        Leanplum.triggerAction("Update Center Popup", values);
        popup = ShadowDialog.getLatestDialog();
        assertEquals("PROMPT", steps.poll(5, TimeUnit.SECONDS));
        popup.findViewById(R.id.dismiss_btn).performClick();
        assertFalse(popup.isShowing());
        assertEquals("DEFER", steps.poll(5, TimeUnit.SECONDS));
    }
}
