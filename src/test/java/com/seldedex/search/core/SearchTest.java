/*
 * End-to-end Robolectric tests of the search screen. launch() writes a partner config to external
 * storage that points the search and suggestion hosts at a local server, starts the app, redirects
 * tracking and update requests to the same server and records SearchStep, SearchBoxPopulated and
 * SearchHistoryUpdate events. It can also register a speech recognizer, then opens SearchActivity2
 * through the launcher or with a direct action. Helpers type and submit terms, tap the mic, read
 * history rows and reach the shadow recognizer. The tests check the intents sent to SerpActivity,
 * the logged events, the history table, dialogs and threads left running.
 */
package com.seldedex.search.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.seldedex.LocalServer;
import com.seldedex.StaticState;
import com.seldedex.android.support.APNSupportGlobals;
import com.seldedex.android.support.reporting.ReportingManager;
import com.seldedex.search.core.search_history.SearchHistoryDatabase;
import com.seldedex.search.core.search_history.SearchHistoryStore;
import com.seldedex.search.core.settings2.FeatureConfig;
import com.seldedex.search.core.views.SpeakNowDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SearchTest {

    /**
     * Listeners may add from other threads, so event() holds the list's lock while it iterates.
     */
    private final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private LocalServer server;
    private Application app;

    @After
    public void stop() {
        // server stays null when a test fails before launch() creates it.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Starts the app with its servers on 127.0.0.1 and its events recorded, then opens the search
     * screen: through LauncherActivity when action is null (as the launcher or a shortcut does),
     * else SearchActivity2 with that action, as another app does.
     */
    private SearchActivity2 launch(String action, Bundle extras, boolean recognizer) throws Exception {
        // The partner config file that the support library reads from external storage when it
        // has none saved: its search and suggestion hosts are this server.
        server = new LocalServer();
        File dir = new File(Environment.getExternalStorageDirectory(), "apn");
        dir.mkdirs();
        // The assertion after start checks that the app built its search URL from this file: the
        // server's /search with o set to the ocode first.
        Files.write(new File(dir, "com.seldedex.search.core.conf").toPath(), ("{\"features\": {\"search\": {\"ocode\": \"seldedex\", \"url\": \""
                + server.url("/search?xx") + "\"}, \"ss\": {\"defaultLang\": \"en\", \"globalUrl\": \"" + server.url("/suggest?q=")
                + "\"}, \"leanplum\": {\"enabled\": false}}, \"optionalFeatures\": {}}").getBytes());
        app = StaticState.startApp();
        assertTrue(searchUrl(), searchUrl().startsWith(server.url("/search?o=seldedex&")));
        Map<String, String> params = APNSupportGlobals.getBuildConfigParams();
        // These URLs are set after the app has started, so requests made from here on go to the
        // local server.
        params.put("trackingURL", server.url("/tr.gif"));
        params.put("appUpdateURL", server.url("/update"));
        // Gives the server a JSON update answer with a latestVersion of 0 and empty updateUrl and
        // md5.
        server.answer(200, "{\"latestVersion\": 0, \"updateUrl\": \"\", \"md5\": \"\"}");
        ReportingManager.getInstance(app).registerEventListener((context, body) -> events.add(new HashMap<String, String>(body)),
                new ArrayList<String>(Arrays.asList("SearchStep", "SearchBoxPopulated", "SearchHistoryUpdate")));
        if (recognizer) {
            // Registers an activity for RECOGNIZE_SPEECH so the app finds a recognizer installed;
            // tests that use the mic pass true.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example.voice";
            info.activityInfo.name = "com.example.voice.Recognize";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
        }
        Intent intent;
        if (action == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, LauncherActivity.class.getName());
            if (extras != null) {
                main.putExtras(extras);
            }
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
            // LauncherActivity starts the search screen for a result; startedForResult also drains
            // the plain started list.
            intent = startedForResult(launcher).intent;
        } else {
            // A direct intent with the given action opens SearchActivity2 the way another app's
            // request would.
            intent = new Intent(action).setClassName(app, SearchActivity2.class.getName());
            if (extras != null) {
                intent.putExtras(extras);
            }
        }
        // visible() gives the box a real width and height, which tapMic uses to find the icon.
        SearchActivity2 search = Robolectric.buildActivity(SearchActivity2.class, intent).setup().visible().get();
        idle();
        return search;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf(app.getSystemService(ConnectivityManager.class));
    }

    /** Takes the active network away and returns it. */
    private NetworkInfo offline() {
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and the app treats the device
        // as offline.
        connectivity().setActiveNetworkInfo(null);
        return online;
    }

    /** Waits for a logged event of the type whose key has the value. */
    private Map<String, String> event(String type, String key, String value) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 s, then fails with the events recorded so far.
        for (int i = 0; i < 100; i++) {
            synchronized (events) {
                for (Map<String, String> e : events) {
                    if (type.equals(e.get("anxe")) && value.equals(e.get(key))) {
                        return e;
                    }
                }
            }
            Thread.sleep(50);
        }
        fail("no " + type + " with " + key + "=" + value + " in " + events);
        // fail always throws; this return exists only because the method must return a value.
        return null;
    }

    private static String searchUrl() {
        return FeatureConfig.getInstance().config.getPartnerConfig().getUrl();
    }

    /** Types the text and presses the keyboard's search action. */
    private static IntentForResult search(SearchActivity2 search, String text) {
        search.searchBox.setText(text);
        return enter(search);
    }

    private static IntentForResult enter(SearchActivity2 search) {
        search.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // Returns null when the search action started nothing, as with a blank box or offline.
        return startedForResult(search);
    }

    /** The activity started for a result last, taken from both lists that Robolectric keeps. */
    private static IntentForResult startedForResult(Activity activity) {
        // Robolectric records startActivityForResult in both its for-result list and its plain
        // list. Draining the plain entry keeps later getNextStartedActivity checks from seeing a
        // stale intent.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /** Taps the right-hand icon of the empty box: the mic. */
    private static void tapMic(SearchActivity2 search) {
        // x = width − 1 is the last pixel column at the right edge, where the compound drawable
        // sits; y is the vertical middle. A DOWN and an UP at the same point form the tap.
        float x = search.searchBox.getWidth() - 1;
        float y = search.searchBox.getHeight() / 2f;
        search.searchBox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        search.searchBox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static ShadowSpeechRecognizer recognizer() {
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static SpeakNowDialogFragment speakNow(SearchActivity2 search) {
        return (SpeakNowDialogFragment) search.getFragmentManager().findFragmentByTag("speak now");
    }

    /** The rows of the history list, as its adapter makes them for it. */
    private static List<View> historyRows(SearchActivity2 search) {
        ListView list = search.searchHistoryFragment.historyListView;
        List<View> rows = new ArrayList<View>();
        // The footer that clears all history is not counted. getView with a null convertView
        // builds fresh, unattached row views whose clicks still run the adapter's listeners.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_search_result_title)).getText().toString();
    }

    private static long historyCount() {
        return SearchHistoryDatabase.countRows(SearchHistoryStore.tableName);
    }

    /** True once no thread runs the named class's code, after waiting up to five seconds. */
    static boolean ended(String className) throws InterruptedException {
        // Up to 100 checks 50 ms apart scan every live thread's stack. One frame of the class
        // marks it running, and false means it was still running after about 5 s.
        for (int i = 0; i < 100; i++) {
            boolean running = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    running |= frame.getClassName().equals(className);
                }
            }
            if (!running) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void aTypedSearchOpensTheResultPageWithTheEncodedTermAndLogsKeyboard() throws Exception {
        SearchActivity2 search = launch(null, null, false);

        IntentForResult started = search(search, "cats & dogs");

        // The result page is started for result with request code 110.
        assertEquals(110, started.requestCode);
        assertEquals(SerpActivity.class.getName(), started.intent.getComponent().getClassName());
        // The term is percent-encoded and appended to the search URL: "cats & dogs" becomes
        // "cats%20%26%20dogs", space as %20 and & as %26.
        assertEquals(searchUrl() + "cats%20%26%20dogs", started.intent.getDataString());
        assertEquals("cats & dogs", started.intent.getStringExtra("search_term"));
        assertEquals("SEARCH_TRIGGER", event("SearchStep", "searchInputSource", "KEYBOARD").get("funnelStep"));
    }

    @Test
    public void aBlankBoxSearchesNothingAndOfflineTheRetryOfTheNetworkDialogSendsEnterAgain() throws Exception {
        SearchActivity2 search = launch(null, null, false);
        // Empty and whitespace-only terms must start nothing.
        assertNull(search(search, ""));
        assertNull(search(search, "   "));

        NetworkInfo online = offline();
        // Offline, the search starts nothing and an alert titled with the connection error message
        // must show.
        assertNull(search(search, "cats"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.msg_internet_connection_error_alert), shadowOf(dialog).getTitle().toString());

        connectivity().setActiveNetworkInfo(online);
        // A one-element array lets the lambda record which thread delivered the key event that the
        // dialog's retry sends.
        Thread[] keyThread = new Thread[1];
        search.searchBox.setOnKeyListener((v, keyCode, event) -> {
            keyThread[0] = Thread.currentThread();
            return false;
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        IntentForResult started = null;
        // The retried Enter arrives asynchronously, so this polls up to 5 s, idling the looper
        // each time.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = startedForResult(search);
        }
        assertNotNull(started);
        assertEquals(searchUrl() + "cats", started.intent.getDataString());
        // The retry's key event must be delivered on the main thread, and no thread may still run
        // KeyEventRunnable afterwards.
        assertSame(Looper.getMainLooper().getThread(), keyThread[0]);
        assertTrue(ended(KeyEventRunnable.class.getName()));
    }

    @Test
    public void theDelayedSearchOfAnEditLeavesNoThreadRunning() throws Exception {
        SearchActivity2 search = launch(null, null, false);
        search.searchBox.setText("cats");
        // After an edit, a what = 1 message must appear on uiHandler within 5 s, with no
        // SearchDelayTask code left running on any thread.
        for (int i = 0; i < 100 && !search.uiHandler.hasMessages(1); i++) {
            Thread.sleep(50);
        }
        assertTrue(search.uiHandler.hasMessages(1));
        assertTrue(ended(SearchActivity2.SearchDelayTask.class.getName()));
    }

    @Test
    public void aQueryHandedInThroughTheLauncherOpensTheTrendingResultPage() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("query", "cats & dogs");
        SearchActivity2 search = launch(null, extras, false);

        // A query extra passed through the launcher starts the result page at once. The URL has
        // mgct=wid swapped for mgct=trnd; replace leaves the URL unchanged when it holds no
        // mgct=wid.
        IntentForResult started = startedForResult(search);
        assertEquals(110, started.requestCode);
        assertEquals(searchUrl().replace("mgct=wid", "mgct=trnd") + "cats%20%26%20dogs", started.intent.getDataString());
        assertEquals("cats & dogs", started.intent.getStringExtra("search_term"));
        assertEquals("SEARCH_TRIGGER", event("SearchStep", "searchInputSource", "SELECTED_TEXT").get("funnelStep"));
    }

    @Test
    public void anAssistLaunchLogsHomePress() throws Exception {
        SearchActivity2 search = launch(Intent.ACTION_ASSIST, null, false);

        // The manifest must resolve ACTION_ASSIST within the app's package to SearchActivity2; the
        // launch logs HOME_PRESS and starts no search.
        assertEquals(SearchActivity2.class.getName(), app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_ASSIST).setPackage(app.getPackageName()), 0).activityInfo.name);
        assertEquals("SEARCH_LAUNCH", event("SearchStep", "searchInputSource", "HOME_PRESS").get("funnelStep"));
        assertNull(startedForResult(search));
    }

    @Test
    public void aMicrophoneLaunchStartsListening() throws Exception {
        Bundle extras = new Bundle();
        // The microphone extra must open the speak-now dialog at once and start the recognizer in
        // web-search language mode.
        extras.putBoolean("intent_source_launch_microphone", true);
        SearchActivity2 search = launch(null, extras, true);

        assertTrue(speakNow(search).getDialog().isShowing());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH,
                recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals("SEARCH_LAUNCH", event("SearchStep", "searchInputSource", "VOICE").get("funnelStep"));
    }

    @Test
    public void theResultPageKeepsItsHostSendsOtherHostsOutAndBackEmptiesTheBox() throws Exception {
        SearchActivity2 search = launch(null, null, false);
        IntentForResult started = search(search, "cats");
        SerpActivity serp = Robolectric.buildActivity(SerpActivity.class, started.intent).setup().get();
        WebView web = serp.findViewById(R.id.webview_serp);
        // The result page loads exactly the URL from the intent that started it.
        assertEquals(started.intent.getDataString(), shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the search host is loaded in the same WebView and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(web, server.url("/search?q=more")));
        assertEquals(server.url("/search?q=more"), shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(serp).getNextStartedActivity());
        // A link to another host is handed out as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page"));
        Intent out = shadowOf(serp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://elsewhere.example/page", out.getDataString());
        // With checkActivities(true), starting an intent that nothing resolves throws
        // ActivityNotFoundException. The unknown scheme below must still be consumed, start
        // nothing and leave the page open.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "nosuchapp:open"));
        assertNull(shadowOf(serp).getNextStartedActivity());
        assertFalse(serp.isFinishing());

        // Back must finish the page with RESULT_OK, and delivering that result to the search
        // screen must empty the box.
        serp.onBackPressed();
        assertTrue(serp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(serp).getResultCode());
        shadowOf(search).receiveResult(started.intent, shadowOf(serp).getResultCode(), null);
        assertEquals("", search.searchBox.getText().toString());

        // A file: URI in the intent must leave the WebView with nothing loaded.
        Intent file = new Intent(app, SerpActivity.class).setData(Uri.parse("file:///sdcard/page.html"));
        WebView other = Robolectric.buildActivity(SerpActivity.class, file).setup().get().findViewById(R.id.webview_serp);
        assertNull(shadowOf(other).getLastLoadedUrl());
    }

    @Test
    public void theHistoryKeepsTheTenNewestTermsShowsThreeAndATapSearchesTheEncodedTerm() throws Exception {
        SearchActivity2 search = launch(null, null, false);
        // commit() writes the preference synchronously; with history off, a search must add no
        // row.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_search_history", false).commit();
        search(search, "off");
        assertEquals(0, historyCount());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_search_history", true).commit();
        // Ten rows old0 to old9 with times one second apart make old0 the oldest; the eleventh
        // search must leave 10 rows with old0 removed.
        for (int i = 0; i < 10; i++) {
            ContentValues row = new ContentValues();
            row.put("date_time", "2020-01-01 00:00:0" + i);
            row.put("search_txt", "old" + i);
            SearchHistoryDatabase.insertRow(SearchHistoryStore.tableName, row);
        }
        IntentForResult started = search(search, "cats & dogs");
        assertEquals(10, historyCount());
        assertEquals(0, SearchHistoryDatabase.queryRows(SearchHistoryStore.tableName, null, "search_txt = ?", new String[] {"old0"}).getCount());

        // Delivering the result refreshes the list, which must show only the three newest: the new
        // term, old9 and old8.
        shadowOf(search).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        List<View> rows = historyRows(search);
        assertEquals(3, rows.size());
        assertEquals("cats & dogs", title(rows.get(0)));
        assertEquals("old9", title(rows.get(1)));
        assertEquals("old8", title(rows.get(2)));

        rows.get(0).performClick();
        // A history tap opens the result page with a plain startActivity, so it is read from the
        // plain list, with the term encoded as in a typed search.
        Intent tapped = shadowOf(search).getNextStartedActivity();
        assertEquals(SerpActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(searchUrl() + "cats%20%26%20dogs", tapped.getDataString());
    }

    @Test
    public void aFirstSearchOnAFreshInstallShowsInTheHistoryWithSettingsNeverOpened() throws Exception {
        // The history preference is never set here, so the first search must still be stored and
        // listed.
        SearchActivity2 search = launch(null, null, false);
        IntentForResult started = search(search, "cats");
        shadowOf(search).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        List<View> rows = historyRows(search);
        assertEquals(1, rows.size());
        assertEquals("cats", title(rows.get(0)));
    }

    @Test
    public void aHistoryRowsAddFillsTheBoxItsRemoveDeletesItAndTheFooterClearsAll() throws Exception {
        SearchActivity2 search = launch(null, null, false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_search_history", true).commit();
        // Only the second search's result is delivered, yet both terms must be listed.
        search(search, "cats");
        IntentForResult started = search(search, "dogs");
        shadowOf(search).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        List<View> rows = historyRows(search);
        assertEquals(2, rows.size());

        // The add icon copies the row's title into the box; the remove icon deletes that row from
        // the table and the list and logs ITEM_CLEARED.
        rows.get(0).findViewById(R.id.iv_add_search_history_item).performClick();
        assertEquals(title(rows.get(0)), search.searchBox.getText().toString());

        String removed = title(rows.get(1));
        rows.get(1).findViewById(R.id.iv_remove_search_history_item).performClick();
        idle();
        assertEquals(1, historyCount());
        assertEquals(0, SearchHistoryDatabase.queryRows(SearchHistoryStore.tableName, null, "search_txt = ?", new String[] {removed}).getCount());
        assertEquals(1, historyRows(search).size());
        event("SearchHistoryUpdate", "updateType", "ITEM_CLEARED");

        ListView list = search.searchHistoryFragment.historyListView;
        assertEquals(1, list.getFooterViewsCount());
        // The footer is the adapter's last item. Clicking it clears the table and the list,
        // removes the footer and logs SEARCH_HISTORY_CLEARED.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        assertEquals(0, historyCount());
        assertEquals(0, historyRows(search).size());
        assertEquals(0, list.getFooterViewsCount());
        event("SearchHistoryUpdate", "updateType", "SEARCH_HISTORY_CLEARED");
    }

    @Test
    public void aHistoryTermWithAQuoteInsideOrAloneFillsTheBoxAsSearched() throws Exception {
        SearchActivity2 search = launch(null, null, false);
        // A term with a quote inside and a term that is only a quote must each come back into the
        // box unchanged through the add icon.
        search(search, "5\" tall");
        IntentForResult started = search(search, "\"");
        shadowOf(search).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        List<View> rows = historyRows(search);
        assertEquals(2, rows.size());
        for (View row : rows) {
            row.findViewById(R.id.iv_add_search_history_item).performClick();
            assertEquals(title(row), search.searchBox.getText().toString());
        }
    }

    @Test
    public void voiceSearchListensPulsesAndPutsTheBestMatchInTheBoxForAVoiceSearch() throws Exception {
        SearchActivity2 search = launch(null, null, true);
        tapMic(search);
        SpeakNowDialogFragment speakNow = speakNow(search);
        assertTrue(speakNow.getDialog().isShowing());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH,
                recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));

        // RMS 7.5 is fed in and 300 ms of looper time pass; the first pulsing child's scale must
        // then be (0.8 + 7 × 0.7) / 8 = 5.7 / 8 = 0.7125, within 0.001.
        recognizer().triggerOnRmsChanged(7.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals((0.8f + 7 * 0.7f) / 8, speakNow.pulsingView.getChildAt(0).getScaleX(), 0.001f);

        Bundle results = new Bundle();
        // Of the two results, the first, "cats", must fill the box with focus, close the speak-now
        // dialog and log SearchBoxPopulated from VOICE.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("cats", "hats")));
        recognizer().triggerOnResults(results);
        idle();
        assertFalse(speakNow.isAdded());
        assertEquals("cats", search.searchBox.getText().toString());
        assertTrue(search.searchBox.hasFocus());
        event("SearchBoxPopulated", "populationSource", "VOICE");

        // Submitting the voice-filled box searches "cats" and logs the trigger with VOICE as its
        // source.
        assertEquals(searchUrl() + "cats", enter(search).intent.getDataString());
        assertEquals("SEARCH_TRIGGER", event("SearchStep", "searchInputSource", "VOICE").get("funnelStep"));
    }

    @Test
    public void aSpeechErrorShowsItsDialogOnceRetryListensAgainCancelResetsTheMicAndOfflineToasts() throws Exception {
        SearchActivity2 search = launch(null, null, true);
        tapMic(search);
        // Index 2 of getCompoundDrawables is the right-hand drawable; its alpha is 112 while
        // listening and must be back to 255 after cancel.
        Drawable mic = search.searchBox.getCompoundDrawables()[2];
        assertEquals(112, mic.getAlpha());
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        AlertDialog error = search.speechErrorDialog;
        assertTrue(error.isShowing());
        // A second error while the dialog shows must reuse the same dialog instead of opening
        // another.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        assertSame(error, search.speechErrorDialog);

        Intent first = recognizer().getLastRecognizerIntent();
        // Retry must close the dialog, start a new recognizer intent and show the speak-now dialog
        // again.
        error.findViewById(R.id.retry_speech_button).performClick();
        idle();
        assertFalse(error.isShowing());
        assertNotSame(first, recognizer().getLastRecognizerIntent());
        assertTrue(speakNow(search).getDialog().isShowing());

        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        // An error after the retry must open a new dialog, and its cancel button must close it and
        // restore the mic's alpha.
        AlertDialog again = search.speechErrorDialog;
        assertNotSame(error, again);
        again.findViewById(R.id.cancel_speech_button).performClick();
        idle();
        assertFalse(again.isShowing());
        assertEquals(255, mic.getAlpha());

        offline();
        // Offline, a mic tap must show the no-voice-search toast.
        tapMic(search);
        assertEquals(app.getString(R.string.no_voice_search_available), ShadowToast.getTextOfLatestToast());
    }
}
