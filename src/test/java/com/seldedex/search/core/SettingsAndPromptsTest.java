/*
 * Robolectric tests drive the search app through its settings screen, suggestion-section switches,
 * legal pages, partner banner, update prompt and rating prompt, and check views, shared
 * preferences, started intents and reporting events. Each test starts the app through LaunchApp,
 * StaticState.startApp or startAppWith, then opens each further screen by building an activity
 * from the intent the previous screen started. Queued work only runs when a test steps the main
 * looper, through idle or waitFor. Reporting events reach the shared events queue through listen,
 * so listen has to come before the action that logs, and expectEvent consumes that queue in order.
 * LocalServer instances serve the banner image, update manifest and apk over local URLs.
 */
package com.seldedex.search.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.seldedex.LocalServer;
import com.seldedex.StaticState;
import com.seldedex.android.support.APNAndroidSupport;
import com.seldedex.android.support.APNSupportGlobals;
import com.seldedex.android.support.ReportingEventListener;
import com.seldedex.android.support.reporting.AppUpdateBroadcastReceiver;
import com.seldedex.android.support.reporting.ReportingManager;
import com.seldedex.search.core.search_history.SearchHistoryDatabase;
import com.seldedex.search.core.search_history.SearchHistoryStore;
import com.seldedex.search.core.settings.EulaActivity;
import com.seldedex.search.core.settings.PrivacyPolicyActivity;
import com.seldedex.search.core.settings.SettingsActivity;
import com.seldedex.search.core.settings.SettingsFragment;
import com.seldedex.search.core.settings.SettingsSuggestionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * With lazy loading on, the Application is not created before the test first asks for it, which
 * gives startAppWith time to write the preference file before the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsAndPromptsTest {

    /**
     * Filled by report callbacks and drained by expectEvent; a blocking queue lets expectEvent
     * wait for entries added from whatever thread sends the report. JUnit makes a fresh instance
     * per test, so events never carry over between tests.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

    /** Keeps "<event> <value of key>" for each logged event of the given types. */
    private void listen(Application app, final String key, String... types) {
        // The listener is only told about the listed event types; "anxe" supplies the event name,
        // and a body without the key yields an entry ending in "null".
        ReportingManager.getInstance(app).registerEventListener(new ReportingEventListener() {
            @Override
            public void onBeforeSendingReport(Context context, Map<String, String> body) {
                events.add(body.get("anxe") + " " + body.get(key));
            }
        }, new ArrayList<String>(Arrays.asList(types)));
    }

    /**
     * Entries are taken in arrival order and non-matching ones are dropped for good, so
     * expectations must follow the order of logging. Each poll restarts the five-second wait, so
     * the check fails only once five seconds pass with nothing new queued.
     */
    private void expectEvent(String event) throws InterruptedException {
        for (String e = events.poll(5, TimeUnit.SECONDS); e != null; e = events.poll(5, TimeUnit.SECONDS)) {
            if (e.equals(event)) {
                return;
            }
        }
        throw new AssertionError("not logged: " + event);
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock, which
        // lets posted dialogs, menus and clicks take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Overflow button, popup menu, Settings item: the settings screen with its fragment. */
    private static SettingsActivity openSettings(SearchActivity2 search) {
        // The overflow click posts the popup, so the looper has to run before the latest popup
        // menu can be checked as showing.
        search.findViewById(R.id.settings_overflow_btn).performClick();
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        menu.getMenu().performIdentifierAction(R.id.action_settings, 0);
        // Robolectric records started activities instead of launching them, so the settings screen
        // is built from this intent, which is also removed from the queue.
        Intent intent = shadowOf(search).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /**
     * Row 0 of the settings list is the history switch: switching it off stores false, logs
     * HISTORY_DISABLED and empties the history table, and saving "cats" first ensures there was a
     * row to delete. Switching it back logs HISTORY_ENABLED, and Up finishes the screen.
     */
    @Test
    public void settingsSwitchesTheHistoryShowsTheVersionAndUpCloses() throws Exception {
        SearchActivity2 search = LaunchApp.launch();
        listen(search.getApplication(), "updateType", "SearchHistoryUpdate");
        new SearchHistoryStore(search).saveSearchTerm("cats");
        SettingsActivity settings = openSettings(search);
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.setting_container);
        SwitchPreference history = (SwitchPreference) fragment.findPreference("pref_search_history");
        assertTrue(history.isChecked());
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pref_search_history", true));
        expectEvent("SearchHistoryUpdate HISTORY_DISABLED");
        // A count of zero proves the saved term was removed, not just that nothing was stored.
        assertEquals(0, SearchHistoryDatabase.countRows(SearchHistoryStore.tableName));
        list.performItemClick(null, 0, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pref_search_history", false));
        expectEvent("SearchHistoryUpdate HISTORY_ENABLED");
        // The title has two spaces between the version and the name.
        assertEquals("Version 1.0  seldedex", fragment.findPreference("pref_app_version").getTitle().toString());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    /** The phone's launch, as LaunchApp does it, keeping the search screen's controller. */
    private static ActivityController<SearchActivity2> searchScreen(Application app) {
        // Same launch path as a phone: the launcher activity starts the search screen, which is
        // built from that intent; the controller is returned so tests can pause, resume or send
        // new intents to it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LauncherActivity.class.getName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        ActivityController<SearchActivity2> screen = Robolectric.buildActivity(SearchActivity2.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        idle();
        return screen;
    }

    /**
     * Rows as the tests use them: 0 is history, 1 opens suggestion sections, 2 the EULA, 3 the
     * privacy policy.
     */
    private static ListView preferenceList(SettingsActivity settings) {
        return (ListView) settings.getFragmentManager().findFragmentById(R.id.setting_container).getView()
                .findViewById(android.R.id.list);
    }

    /**
     * Row 1 opens the suggestion-section list of eight rows, with Contacts in row 1. Turning its
     * switch off stores the value under CONTACTS_ID and logs CONTACTS_OFF; only after a pause and
     * resume of the search screen is the contacts view detached, while the apps view stays
     * attached.
     */
    @Test
    public void aSuggestionSectionSwitchedOffIsStoredLoggedAndLeftOutOnResume() throws Exception {
        Application app = StaticState.startApp();
        ActivityController<SearchActivity2> screen = searchScreen(app);
        SearchActivity2 search = screen.get();
        listen(app, "updateType", "SettingsUpdate");
        SettingsActivity settings = openSettings(search);
        preferenceList(settings).performItemClick(null, 1, 1);
        // visible() attaches the window so the ListView lays out child rows; without it getChildAt
        // has no rows to return.
        SettingsSuggestionActivity sections = Robolectric.buildActivity(SettingsSuggestionActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        ListView list = (ListView) sections.findViewById(R.id.listview_suggestions_settings);
        assertEquals(8, list.getAdapter().getCount());
        View contacts = list.getChildAt(1);
        assertEquals("Contacts", ((TextView) contacts.findViewById(R.id.tv_suggestion_title)).getText().toString());
        Switch toggle = (Switch) contacts.findViewById(R.id.switch_suggestion);
        assertTrue(toggle.isChecked());
        // A non-null parent means the section's view is attached to the search screen's layout.
        assertNotNull(search.suggestionsManager.contactsFragment.getView().getParent());
        toggle.performClick();
        // The stored string holds the key, the enabled flag and a trailing number after the last
        // colon.
        assertEquals("CONTACTS_ID:false:1", PreferenceManager.getDefaultSharedPreferences(app).getString("CONTACTS_ID", null));
        expectEvent("SettingsUpdate CONTACTS_OFF");
        // The change is applied when the screen comes back, so the pause and resume must come
        // before the attachment checks.
        screen.pause().resume();
        assertNull(search.suggestionsManager.contactsFragment.getView().getParent());
        assertNotNull(search.suggestionsManager.appsFragment.getView().getParent());
    }

    /**
     * In landscape fewer rows fit than the eight sections, so rows are recycled as the list
     * scrolls. After scrolling by one list height the last laid-out row is Documents, and its
     * switch must change DOCS_ID alone.
     */
    @Test
    @Config(qualifiers = "land")
    public void onAScreenShortOfTheSectionsASwitchOfARowScrolledToActsOnThatSectionOnly() throws Exception {
        Application app = StaticState.startApp();
        SettingsActivity settings = openSettings(searchScreen(app).get());
        preferenceList(settings).performItemClick(null, 1, 1);
        SettingsSuggestionActivity sections = Robolectric.buildActivity(SettingsSuggestionActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        ListView list = (ListView) sections.findViewById(R.id.listview_suggestions_settings);
        assertTrue(list.getChildCount() < list.getCount());
        list.scrollListBy(list.getHeight());
        View docs = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Documents", ((TextView) docs.findViewById(R.id.tv_suggestion_title)).getText().toString());
        docs.findViewById(R.id.switch_suggestion).performClick();
        String[] keys = {"APPS_ID", "CONTACTS_ID", "EVENTS_ID", "MESSAGES_ID", "MUSIC_ID", "IMAGES_ID", "VIDEOS_ID", "DOCS_ID"};
        // Each of the eight keys must have a stored value, otherwise substring fails on null. The
        // trailing field after the last colon is cut, so "DOCS_ID:false:8"-style values compare as
        // "DOCS_ID:false"; i < 7 makes every key but DOCS_ID expect true.
        for (int i = 0; i < keys.length; i++) {
            String saved = PreferenceManager.getDefaultSharedPreferences(app).getString(keys[i], null);
            assertEquals(keys[i] + ":" + (i < 7), saved.substring(0, saved.lastIndexOf(':')));
        }
    }

    /**
     * Rows 2 and 3 open the EULA and privacy pages. Each page loads its URL from a string resource
     * and logs DocView with its type. Its WebViewClient sends web links out with ACTION_VIEW and
     * mailto links out with ACTION_SEND, an empty mailto falling back to the R.string.mailto
     * address. Up returns to settings with FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Test
    public void eulaAndPrivacyLoadTheirPagesLogAndSendLinksOut() throws Exception {
        SearchActivity2 search = LaunchApp.launch();
        listen(search.getApplication(), "docType", "DocView");
        SettingsActivity settings = openSettings(search);
        String[] docs = {"EULA", "PRIVACY"};
        int[] urls = {R.string.eula_url, R.string.privacy_policy_url};
        List<Class<? extends Activity>> pages = Arrays.asList(EulaActivity.class, PrivacyPolicyActivity.class);
        for (int i = 0; i < 2; i++) {
            preferenceList(settings).performItemClick(null, 2 + i, 2 + i);
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(pages.get(i).getName(), intent.getComponent().getClassName());
            Activity page = Robolectric.buildActivity(pages.get(i), intent).setup().get();
            idle();
            // The two pages use different WebView ids, picked by the loop index.
            WebView web = (WebView) page.findViewById(i == 0 ? R.id.webview_eula : R.id.webview_privacy_policy);
            assertEquals(page.getString(urls[i]), shadowOf(web).getLastLoadedUrl());
            expectEvent("DocView " + docs[i]);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Returning true means the WebView does not load the link itself.
            assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/terms"));
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://other.example/terms", view.getDataString());
            // Only the started intent is checked here, not the return value.
            client.shouldOverrideUrlLoading(web, "mailto:help@other.example");
            Intent mail = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("help@other.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            client.shouldOverrideUrlLoading(web, "mailto:");
            assertEquals(page.getString(R.string.mailto),
                    shadowOf(page).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            shadowOf(page).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(page).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    /** The Play Store as a package: installed, with its label, enabled or not. */
    private static void playStore(Application app, boolean enabled) {
        // Registers the store package so the rating prompt's checks can find it; enabled decides
        // whether the app counts it as usable.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        play.applicationInfo.nonLocalizedLabel = "Google Play Store";
        play.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(play);
    }

    /** A search for text handed in by another app, then Back on the result page. */
    private static void searchAndReturn(ActivityController<SearchActivity2> screen) {
        // An intent carrying a "query" extra makes the search screen start the result page. The
        // search screen is then paused and stopped as if covered, Back is pressed on the result
        // page, and the search screen restarts and resumes. That return is where the rating count
        // and prompt happen, and idle lets a posted dialog show.
        screen.newIntent(new Intent().putExtra("query", "cats"));
        Intent serp = shadowOf(screen.get()).getNextStartedActivity();
        screen.pause().stop();
        Robolectric.buildActivity(SerpActivity.class, serp).setup().get().onBackPressed();
        screen.restart().start().resume();
        idle();
    }

    private static AlertDialog shownDialog() {
        // The latest dialog must exist and be showing, otherwise the check fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static SharedPreferences appPrefs(Application app) {
        // Mode 0 is MODE_PRIVATE; this file holds the rating counter search_Count and the
        // dontShowAgain flag.
        return app.getSharedPreferences("com.seldedex.search.app.SHARED_PREFS", 0);
    }

    /**
     * Returns 1 to 9 show no dialog; the tenth shows the rating prompt and logs DISPLAYED. Rate
     * now opens the store page for the app's package, logs RATE_NOW and sets dontShowAgain. An
     * eleventh return leaves search_Count at 10, so counting has stopped.
     */
    @Test
    public void everyTenthReturnFromTheResultPageAsksForARatingAndRateNowOpensTheStore() throws Exception {
        Application app = StaticState.startApp();
        playStore(app, true);
        ActivityController<SearchActivity2> screen = searchScreen(app);
        listen(app, "funnelStep", "ApplicationRating");
        // Starts at 1, so this loop does nine returns.
        for (int i = 1; i < 10; i++) {
            searchAndReturn(screen);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        searchAndReturn(screen);
        expectEvent("ApplicationRating DISPLAYED");
        click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.seldedex.search.core", market.getDataString());
        expectEvent("ApplicationRating RATE_NOW");
        assertTrue(appPrefs(app).getBoolean("dontShowAgain", false));
        searchAndReturn(screen);
        assertEquals(10, appPrefs(app).getInt("search_Count", 0));
    }

    /**
     * Starts the app with a saved partner config, in the default preferences where the library
     * looks first: the asset's config with one optional feature added.
     */
    private static Application startAppWith(String feature, JSONObject value) throws Exception {
        // The asset config is read from the project source tree and one entry is added under
        // optionalFeatures.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/configuration.json"))));
        config.getJSONObject("optionalFeatures").put(feature, value);
        // Robolectric's data directory for the package, where shared preferences live; the default
        // preferences file is named after the package plus "_preferences".
        Path prefs = Files.createDirectories(RuntimeEnvironment.getTempDirectory()
                .createIfNotExists("com.seldedex.search.core-dataDir").resolve("shared_prefs"));
        // The JSON is written as the text of one string entry; & becomes &amp; because the value
        // is embedded as XML text.
        Files.write(prefs.resolve("com.seldedex.search.core_preferences.xml"), ("<map><string name=\"com.seldedex.search.core.conf\">"
                + config.toString().replace("&", "&amp;") + "</string></map>").getBytes());
        Application app = StaticState.startApp();
        // Confirms the library picked up the written config rather than only the asset.
        assertTrue(APNAndroidSupport.getPartnerConfig().doesOptionalFeatureExist(feature));
        return app;
    }

    /** Runs the main looper, 100 ms at a time, until the condition holds, for at most 10 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 100 ms of real time so other threads such as network loads can
        // progress, then moves the looper clock 100 ms so posted and delayed tasks run. After 100
        // rounds the last assertion fails with the condition still false.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 20 by 10 image encoded as PNG gives the image loader bytes it can decode.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * With a banner feature, the image is fetched from the local server and the banner, its image
     * and divider show. A tap logs AD_CARD and opens the banner page on onclickUrl, where Back
     * goes back in the WebView when it can and other keys are not handled. Offline, a tap shows
     * the connection-error alert instead. Its positive button leads to a key event on the search
     * box that must arrive on the main thread.
     */
    @Test
    public void thePartnerBannerLoadsShowsAndOpensItsPageOnATap() throws Exception {
        LocalServer images = new LocalServer();
        images.body = png();
        Application app = startAppWith("banner", new JSONObject().put("url", images.url("/banner.png"))
                .put("onclickUrl", "https://partner.example/offer"));
        listen(app, "cardName", "CardTapped");
        SearchActivity2 search = searchScreen(app).get();
        final View banner = search.findViewById(R.id.nexian_banner_layout);
        final NetworkImageView image = (NetworkImageView) search.findViewById(R.id.nexian_content);
        // Both visibility and a set drawable are needed, since the layout may show before the
        // image arrives.
        waitFor(() -> banner.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        assertTrue(images.next(0).startsWith("GET /banner.png"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.nexus_divider).getVisibility());
        image.performClick();
        expectEvent("CardTapped AD_CARD");
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(NexianBannerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://partner.example/offer", page.getDataString());
        NexianBannerActivity shown = Robolectric.buildActivity(NexianBannerActivity.class, page).setup().get();
        assertEquals("https://partner.example/offer", shadowOf((WebView) shown.findViewById(R.id.webview_nexian)).getLastLoadedUrl());
        WebView web = shown.findViewById(R.id.webview_nexian);
        // Makes the WebView report history so Back is consumed by going back instead of closing
        // the page.
        shadowOf(web).setCanGoBack(true);
        assertFalse(shown.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertTrue(shown.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // A null active network makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        image.performClick();
        assertEquals(search.getString(R.string.msg_internet_connection_error_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Offline, the tap must not open the banner page.
        assertNull(shadowOf(search).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A one-element array lets the lambda record the thread, since captured locals must be
        // effectively final.
        Thread[] keyThread = new Thread[1];
        search.searchBox.setOnKeyListener((v, keyCode, event) -> {
            keyThread[0] = Thread.currentThread();
            return false;
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> keyThread[0] != null);
        assertSame(Looper.getMainLooper().getThread(), keyThread[0]);
        // SearchTest.ended is passed the name of the runnable that handles the enter key, and the
        // test requires a true answer.
        assertTrue(SearchTest.ended("com.seldedex.search.core.search_history.EnterKeyRunnable"));
        images.stop();
    }

    /**
     * The default config has no banner feature, so the banner layout is not shown.
     */
    @Test
    public void withoutABannerFeatureNoCardShows() {
        SearchActivity2 search = LaunchApp.launch();
        assertFalse(search.findViewById(R.id.nexian_banner_layout).isShown());
    }

    /**
     * Offline from launch, the banner stays hidden and the server is expected to receive no
     * request within 500 ms.
     */
    @Test
    public void offlineTheBannerIsNeitherLoadedNorShown() throws Exception {
        LocalServer images = new LocalServer();
        Application app = startAppWith("banner", new JSONObject().put("url", images.url("/banner.png"))
                .put("onclickUrl", "https://partner.example/offer"));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SearchActivity2 search = searchScreen(app).get();
        assertFalse(search.findViewById(R.id.nexian_banner_layout).isShown());
        assertNull(images.next(500));
        images.stop();
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads with leading zeros; a digest whose
        // first byte is 0x0a would otherwise print with one digit fewer.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * The first launch fetches the manifest, which names version 2, the apk URL and the apk's MD5,
     * and logs PROMPT. Accepting logs ACCEPT, downloads the apk and starts an ACTION_VIEW install
     * intent for the package-archive type, with currentVersion stored as 1. With the installed
     * versionCode raised to 2, the next launch logs COMPLETE, stores 2 and asks for no manifest.
     */
    @Test
    public void theFirstLaunchOffersAnUpdateWhoseApkIsCheckedAndInstalledAndTheNextStartReportsIt() throws Exception {
        Application app = StaticState.startApp();
        byte[] apk = "an apk".getBytes();
        LocalServer files = new LocalServer();
        files.body = apk;
        LocalServer updates = new LocalServer().answer(200, new JSONObject().put("latestVersion", 2)
                .put("updateUrl", files.url("/app.apk")).put("md5", md5(apk)).toString());
        // Set before the search screen starts, since the update check runs on launch.
        APNSupportGlobals.getBuildConfigParams().put("appUpdateURL", updates.url("/update"));
        listen(app, "funnelStep", "ApplicationUpdateStep");
        SearchActivity2 search = searchScreen(app).get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(updates.next(0).startsWith("GET /update"));
        expectEvent("ApplicationUpdateStep PROMPT");
        click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        expectEvent("ApplicationUpdateStep ACCEPT");
        // peek leaves the intent queued so the next line can still take it.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertTrue(files.next(0).startsWith("GET /app.apk"));
        Intent install = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(1, app.getSharedPreferences("APN_SUPPORT_PREFS", 0).getInt("currentVersion", 0));
        // Raising the installed versionCode stands for the new apk having been installed before
        // the next start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        searchScreen(app);
        expectEvent("ApplicationUpdateStep COMPLETE");
        assertNull(updates.next(500));
        assertEquals(2, app.getSharedPreferences("APN_SUPPORT_PREFS", 0).getInt("currentVersion", 0));
        files.stop();
        updates.stop();
    }

    /** The update prompt shown after the given one. */
    private static AlertDialog nextDialog(final Dialog shown) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Declining logs DEFER and schedules an alarm for AppUpdateBroadcastReceiver. Firing it sets
     * checkUpdate, and the next resume shows the prompt again. Accepting then downloads from a URL
     * answering 404, which brings up the download-failed alert. Its positive button leads to
     * another alert, whose negative button closes it.
     */
    @Test
    public void declineDefersTheDailyAlarmChecksAgainOnResumeAndAFailedDownloadOffersRetry() throws Exception {
        Application app = StaticState.startApp();
        LocalServer missing = new LocalServer().answer(404, "not found");
        LocalServer updates = new LocalServer().answer(200, new JSONObject().put("latestVersion", 2)
                .put("updateUrl", missing.url("/app.apk")).put("md5", "0").toString());
        APNSupportGlobals.getBuildConfigParams().put("appUpdateURL", updates.url("/update"));
        listen(app, "funnelStep", "ApplicationUpdateStep");
        ActivityController<SearchActivity2> screen = searchScreen(app);
        AlertDialog prompt = nextDialog(null);
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        expectEvent("ApplicationUpdateStep DEFER");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ScheduledAlarm daily = null;
        // The last alarm aimed at the update receiver is kept; with none, daily stays null and the
        // next line fails.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AppUpdateBroadcastReceiver.class.getName())) {
                daily = alarm;
            }
        }
        // 86,000,000 ms is just under the 86,400,000 ms in a day, so the alarm must be about a day
        // ahead.
        assertTrue(daily.triggerAtTime - System.currentTimeMillis() > 86000000L);
        alarms.fireAlarm(daily);
        idle();
        assertTrue(app.getSharedPreferences("APN_SUPPORT_PREFS", 0).getBoolean("checkUpdate", false));
        screen.pause().resume();
        prompt = nextDialog(prompt);
        // Two manifest requests are expected: one from launch and one from the resume after the
        // alarm.
        for (int i = 0; i < 2; i++) {
            assertTrue(updates.next(0).startsWith("GET /update"));
        }
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        AlertDialog failed = nextDialog(prompt);
        assertEquals(app.getString(R.string.download_failed), shadowOf(failed).getTitle().toString());
        click(failed, AlertDialog.BUTTON_POSITIVE);
        click(nextDialog(failed), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        updates.stop();
        missing.stop();
    }

    /**
     * With the store disabled a return is not counted. Setting search_Count to 9, 19 and 29 lets
     * one return reach 10, 20 and 30, each showing the prompt. Maybe later logs MAYBE_LATER and
     * Back logs ANDROID_BACK, both leaving counting on. No thanks logs NO_THANKS, after which ten
     * more returns leave the count at 30.
     */
    @Test
    public void maybeLaterAndBackKeepCountingNoThanksStopsAndADisabledPlayStoreNeverAsks() throws Exception {
        Application app = StaticState.startApp();
        playStore(app, false);
        ActivityController<SearchActivity2> screen = searchScreen(app);
        listen(app, "funnelStep", "ApplicationRating");
        searchAndReturn(screen);
        assertEquals(0, appPrefs(app).getInt("search_Count", 0));
        playStore(app, true);
        appPrefs(app).edit().putInt("search_Count", 9).commit();
        searchAndReturn(screen);
        click(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
        expectEvent("ApplicationRating MAYBE_LATER");
        appPrefs(app).edit().putInt("search_Count", 19).commit();
        searchAndReturn(screen);
        AlertDialog rate = shownDialog();
        // The dialog cancels on Back's key-up after tracking the key-down, so both events are
        // sent.
        rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(rate.isShowing());
        expectEvent("ApplicationRating ANDROID_BACK");
        appPrefs(app).edit().putInt("search_Count", 29).commit();
        searchAndReturn(screen);
        click(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        expectEvent("ApplicationRating NO_THANKS");
        for (int i = 0; i < 10; i++) {
            searchAndReturn(screen);
        }
        assertEquals(30, appPrefs(app).getInt("search_Count", 0));
    }

    /**
     * With rateThisApp disabled in the partner config, a return at count 9 shows no prompt and
     * leaves the count at 9, so no counting happens at all.
     */
    @Test
    public void aPartnerConfigWithTheRatingTurnedOffNeverAsks() throws Exception {
        Application app = startAppWith("rateThisApp", new JSONObject().put("isEnabled", false));
        playStore(app, true);
        ActivityController<SearchActivity2> screen = searchScreen(app);
        appPrefs(app).edit().putInt("search_Count", 9).commit();
        searchAndReturn(screen);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(9, appPrefs(app).getInt("search_Count", 0));
    }
}
