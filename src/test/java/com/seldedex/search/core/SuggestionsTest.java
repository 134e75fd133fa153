/*
 * Robolectric tests that drive the search screen from the launcher, type into its box and read
 * back what each suggestion section lists, taps and logs. Device data comes from in-memory SQLite
 * providers (Rows) registered per authority, web suggestions come from a LocalServer answered with
 * canned JSON, and logged events are captured into a queue. Each test must call start() first,
 * because it creates the server that stop() ends after the test. Providers must be registered
 * before open(). Results are awaited with until(), event() or settle(), which advance the main
 * looper and also sleep in real time so background loads and server replies can land.
 */
package com.seldedex.search.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldedex.LocalServer;
import com.seldedex.StaticState;
import com.seldedex.android.support.ConfigManager;
import com.seldedex.android.support.reporting.ReportingManager;
import com.seldedex.search.core.suggestions.SuggestionDataListener;
import com.seldedex.search.core.suggestions.apps.ApplicationSuggestionFragment;
import com.seldedex.search.core.suggestions.messages.MessageSuggestionFragment;
import com.seldedex.search.core.suggestions.music.MusicSuggestionFragment;
import com.seldedex.search.core.suggestions.videos.VideoSuggestionFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SuggestionsTest {

    /**
     * The device's data for one authority: a SQLite table "t" queried with the caller's selection
     * in brackets, as the platform providers do; contact filter and phone lookup paths become a
     * selection, contact photos are absent, and the video path sees only video files.
     */
    public static class Rows extends ContentProvider {
        /**
         * In-memory database, one per provider instance; provider() creates table "t" in it and
         * fills the rows, and query() reads it.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // A null cursor stands for a contact without a photo, so callers must cope with
            // getting nothing back.
            if (path.contains("photo")) {
                return null;
            }
            if (path.contains("filter") || path.contains("phone_lookup")) {
                selection = path.contains("filter") ? "display_name LIKE ?" : "number = ?";
                String term = uri.getLastPathSegment();
                args = new String[] {path.contains("filter") ? "%" + term + "%" : term};
            }
            // The video path reads a subquery limited to media_type 3, so one media table can
            // serve every media section and only the video query is narrowed here.
            String table = path.contains("video") ? "(SELECT * FROM t WHERE media_type = 3)" : "t";
            // A null selection stays null and so returns every row; a projection naming a column
            // that "t" lacks makes SQLite throw.
            return db.query(table, projection, selection == null ? null : "(" + selection + ")", args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns no URI and delete and update report zero rows
         * changed, leaving the table as provider() built it.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Filled by the listener registered in start() and drained by event(); a blocking queue lets
     * event() poll with a timeout while the reporter adds events.
     */
    private final LinkedBlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<Map<String, String>>();

    /**
     * Set by start(), which every test calls first, so stop() finds it set.
     */
    private LocalServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Starts the app with a saved partner config whose suggestion URL is the local server's, and
     * listens to the events it logs.
     */
    private Application start() throws Exception {
        server = new LocalServer();
        // The config copy is written under the external storage root in a folder named "apn", as a
        // file named after the package.
        File dir = new File(Environment.getExternalStorageDirectory(), "apn");
        dir.mkdirs();
        String config = Files.readString(Paths.get("src/main/assets/configuration.json"));
        Files.writeString(new File(dir, "com.seldedex.search.core.conf").toPath(),
                config.replaceAll("https://suggest[^\"]*", server.url("/s?hl={language}&q=")));
        Application app = StaticState.startApp();
        // Only these three event types reach the listener; event() then matches on their fields.
        ReportingManager.getInstance(app).registerEventListener((context, event) -> events.add(event),
                new ArrayList<String>(Arrays.asList("SearchStep", "SearchBoxPopulated", "Error")));
        return app;
    }

    /** Hands a package broadcast to the receivers the manifest declares for it, as the system does. */
    private static void packageChanged(Application app, String action, String pkg) throws Exception {
        // The data URI has the form the system uses for package broadcasts, e.g.
        // "package:com.example.calculator".
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        // Each receiver the manifest declares for the action is built through its no-argument
        // constructor and handed the intent at once on this thread, so its work is done before the
        // next step.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    /** Registers a device provider whose table "t" has the given columns and rows. */
    private static void provider(String authority, String columns, Object[]... rows) {
        // Creating the provider under the authority registers it, so the app's queries to that
        // authority reach this table.
        Rows p = Robolectric.buildContentProvider(Rows.class).create(authority).get();
        p.db.execSQL("CREATE TABLE t (" + columns + ")");
        // Each run of non-commas becomes one mark: "_id, lookup, display_name" turns into "?,?,?",
        // so the value count always matches the column count.
        String marks = columns.replaceAll("[^,]+", "?");
        for (Object[] row : rows) {
            // Values are bound in column order, and nulls are bound as SQL NULL.
            p.db.execSQL("INSERT INTO t VALUES (" + marks + ")", row);
        }
    }

    /** The launcher's path to the search screen, as LaunchApp takes it, on the app already started. */
    private static SearchActivity2 open(Application app) {
        // An explicit launcher intent, as the home screen would send it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LauncherActivity.class.getName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        // The activity that the launcher starts next carries the intent used to build the search
        // screen, so the test follows the same hand-off the app makes.
        SearchActivity2 search = Robolectric.buildActivity(SearchActivity2.class,
                shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
        // Runs the tasks the new screen posted during setup before the test types.
        idle();
        return search;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 100 rounds of 100 ms looper time plus 50 ms of real sleep (about 5 s of real time) for
     * background work to finish; the last check fails the test if the condition is still false.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits, running the main looper, for a logged event of the type with the given value. */
    private Map<String, String> event(String type, String key, String value) throws InterruptedException {
        // Each round advances the looper, then drains the queue with 50 ms polls. Events that do
        // not match are dropped, so a later call cannot find an event that an earlier call
        // consumed.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Map<String, String> e; (e = events.poll(50, TimeUnit.MILLISECONDS)) != null; ) {
                // The event type is read from the "anxe" field.
                if (type.equals(e.get("anxe")) && value.equals(e.get(key))) {
                    return e;
                }
            }
        }
        throw new AssertionError("no " + type + " " + key + "=" + value);
    }

    /**
     * Sets the box text directly; no key events are sent.
     */
    private static void type(SearchActivity2 search, String text) {
        ((TextView) search.findViewById(R.id.clearable_search_box)).setText(text);
    }

    private static View section(SearchActivity2 search, int fragmentId) {
        // Sections are child fragments of the suggestions manager, found by their container id.
        Fragment f = search.suggestionsManager.getChildFragmentManager().findFragmentById(fragmentId);
        return f.getView();
    }

    /** The texts of the rows a section lists (" / " between a row's texts), or none while its header is hidden. */
    private static List<String> rows(SearchActivity2 search, int fragmentId) {
        View view = section(search, fragmentId);
        List<String> rows = new ArrayList<String>();
        // The web section uses its own header and list ids; every other section shares
        // section_text_view and suggestion_list_view.
        if (view.findViewById(fragmentId == R.id.web_fragment ? R.id.tv_web_category : R.id.section_text_view).getVisibility() != View.VISIBLE) {
            return rows;
        }
        ListView list = list(search, fragmentId);
        // A list without an adapter counts as no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder texts = new StringBuilder();
            // Each row is built fresh from the adapter, so this reads what the adapter would show,
            // not what is on screen.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            texts(row, texts);
            rows.add(texts.toString());
        }
        return rows;
    }

    /**
     * Walks the view tree depth-first, parent before children, so texts come in layout order. An
     * empty TextView still adds a separator, and TextView subclasses count too.
     */
    private static void texts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(texts.length() > 0 ? " / " : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the main looper for a second of real time, long enough for any started load to finish. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 100 ms looper time plus 100 ms of real sleep, about one second of each.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static ListView list(SearchActivity2 search, int fragmentId) {
        return (ListView) section(search, fragmentId).findViewById(fragmentId == R.id.web_fragment ? R.id.lv_web_suggestions : R.id.suggestion_list_view);
    }

    /** Taps a row and returns the activity this starts. */
    private static Intent click(SearchActivity2 search, int fragmentId, int position) {
        ListView list = list(search, fragmentId);
        // The click uses a freshly built row view and the adapter's own id for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Lets the click handler run before the started activity is read; if nothing was started,
        // the result is null.
        idle();
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void webSuggestionsComeFromThePartnerServerAndSearchOrFillTheBox() throws Exception {
        Application app = start();
        SearchActivity2 search = open(app);
        // Four entries are given, but only the first three become rows.
        server.answer(200, "[\"ca\",[\"cat\",\"car\",\"cake\",\"cave\"]]");

        type(search, "ca");
        until(() -> rows(search, R.id.web_fragment).size() == 3);
        // {language} in the template became "en", and the typed text follows "q=".
        assertTrue(server.next(1000).startsWith("GET /s?hl=en&q=ca"));
        assertEquals(Arrays.asList("cat", "car", "cake"), rows(search, R.id.web_fragment));

        ListView list = list(search, R.id.web_fragment);
        // Tapping a row's icon copies its text into the box with a trailing space rather than
        // starting a search.
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_search_result_listitem_icon).performClick();
        assertEquals("cake ", ((TextView) search.findViewById(R.id.clearable_search_box)).getText().toString());
        event("SearchBoxPopulated", "populationSource", "WEB_SUGGESTION");

        Intent serp = click(search, R.id.web_fragment, 1);
        // Tapping a row searches instead: the partner URL plus the term opens the results screen.
        assertEquals(SerpActivity.class.getName(), serp.getComponent().getClassName());
        assertEquals(ConfigManager.getInstance(app).getPartnerConfig().getUrl() + "car", serp.getDataString());
        assertEquals("car", serp.getStringExtra("search_term"));
        event("SearchStep", "searchInputSource", "SUGGESTIONS_WEB");

        // With the server gone, the next request fails; this logs an Error event and the web rows
        // are cleared.
        server.stop();
        type(search, "dog");
        event("Error", "anxe", "Error");
        until(() -> rows(search, R.id.web_fragment).isEmpty());
    }

    /** Each entry of an answer is one row, whole; the answer to an earlier query still pending at a reset shows nothing. */
    @Test
    public void webSuggestionsAreTheAnswersEntriesAndAResetDropsAPendingAnswer() throws Exception {
        Application app = start();
        SearchActivity2 search = open(app);
        server.answer(200, "[\"ca\",[\"cat\",\"car\"]]");
        // "c" and then "ca" are queued before a reset, and only the first request reaches the
        // server.
        search.suggestionsManager.onQueryChanged("c");
        search.suggestionsManager.onQueryChanged("ca");
        search.suggestionsManager.reset();
        assertTrue(server.next(1000).startsWith("GET /s?hl=en&q=c\n"));
        // About two seconds of looper time and one of real time, so the reply to "c" can arrive
        // and be dropped after the reset.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(rows(search, R.id.web_fragment).isEmpty());

        server.answer(200, "[\"ca\",[\"cat\"]]");
        type(search, "ca");
        until(() -> rows(search, R.id.web_fragment).equals(Arrays.asList("cat")));
        // The entry "cat, dog" contains a comma but stays one row, and the adapter item is that
        // whole string.
        server.answer(200, "[\"cat\",[\"cat, dog\",\"cat food\"]]");
        type(search, "cat");
        until(() -> rows(search, R.id.web_fragment).equals(Arrays.asList("cat, dog", "cat food")));
        assertEquals("cat, dog", list(search, R.id.web_fragment).getAdapter().getItem(0));
    }

    /** An apps, music or videos section whose view is made while the screen's loader holds a result takes that result. */
    @Test
    public void aSectionMadeWhileItsLoaderHoldsAResultTakesIt() throws Exception {
        Application app = start();
        SearchActivity2 search = open(app);
        // "zz" matches nothing, and settle() lets the apps, music and video loaders finish with
        // empty results.
        type(search, "zz");
        settle();
        for (Fragment f : new Fragment[] {new ApplicationSuggestionFragment(), new MusicSuggestionFragment(), new VideoSuggestionFragment()}) {
            // commitNow builds each fragment's view at once, while its loader still holds the
            // empty result, so an adapter with no rows already exists.
            search.getFragmentManager().beginTransaction().add(f, null).commitNow();
            assertEquals(0, ((ListView) f.getView().findViewById(R.id.suggestion_list_view)).getAdapter().getCount());
        }
    }

    /**
     * Includes number so that phone_lookup queries ("number = ?") can resolve a message sender to
     * a contact.
     */
    private static final String CONTACTS = "_id, lookup, display_name, sort_key, number";

    @Test
    public void appsComeFromPackageBroadcastsAndLaunch() throws Exception {
        Application app = start();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Both labels contain "calc", but only the calculator later gets a launcher activity.
        for (String name : new String[] {"Calculator", "Calc Library"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.replace(" ", "").toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            pm.installPackage(info);
            packageChanged(app, Intent.ACTION_PACKAGE_ADDED, info.packageName);
        }
        ComponentName main = new ComponentName("com.example.calculator", "com.example.calculator.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // The replaced broadcast makes the app re-read the calculator package after its launcher
        // activity was added.
        packageChanged(app, Intent.ACTION_PACKAGE_REPLACED, "com.example.calculator");
        Drawable icon = new ColorDrawable(Color.BLUE);
        pm.setApplicationIcon("com.example.calculator", icon);
        SearchActivity2 search = open(app);

        type(search, "calc");
        // Calc Library also matches "calc", yet only Calculator is listed.
        until(() -> rows(search, R.id.apps_fragment).equals(Arrays.asList("Calculator")));
        ListView list = list(search, R.id.apps_fragment);
        assertEquals(icon, ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.search_result_listitem_type_icon)).getDrawable());
        Intent started = click(search, R.id.apps_fragment, 0);
        assertEquals(main, started.getComponent());
        // The launch intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
        event("SearchStep", "searchInputSource", "SUGGESTIONS_APPS");

        packageChanged(app, Intent.ACTION_PACKAGE_REMOVED, "com.example.calculator");
        // "calcu" still matches Calculator's label, so the empty result comes from the removal and
        // not from the text.
        type(search, "calcu");
        until(() -> rows(search, R.id.apps_fragment).isEmpty());
    }

    @Test
    public void contactsAreListedByNameAndViewed() throws Exception {
        Application app = start();
        provider("com.android.contacts", CONTACTS, new Object[] {1, "k1", "Alice Smith", "Alice Smith", "555-1234"},
                new Object[] {2, "k2", "Bob Jones", "Bob Jones", "555-9876"});
        SearchActivity2 search = open(app);

        type(search, "ali");
        // The filter path gives "%ali%", which matches Alice Smith only.
        until(() -> rows(search, R.id.contacts_fragment).equals(Arrays.asList("Alice Smith")));
        Intent view = click(search, R.id.contacts_fragment, 0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view URI ends in the contact's _id from the table.
        assertEquals("content://com.android.contacts/contacts/1", view.getDataString());
        event("SearchStep", "searchInputSource", "SUGGESTIONS_CONTACTS");
    }

    @Test
    public void calendarEventsMatchAnyOfTheirTextsAndOpenWithTheirTimes() throws Exception {
        Application app = start();
        provider("com.android.calendar", "_id, calendar_displayName, title, description, eventLocation, organizer, dtstart, dtend",
                new Object[] {7, "Home", "Dentist", "check-up", "Main St", "me@home", 1000L, 2000L},
                new Object[] {8, "Home", "Lunch", "soup", "Cafe", "bob@home", 3000L, 4000L});
        SearchActivity2 search = open(app);

        type(search, "main");
        // Only the Dentist event contains "main" (in "Main St"), so a match in the location field
        // is enough to list an event.
        until(() -> rows(search, R.id.calendar_fragment).equals(Arrays.asList("Dentist")));
        Intent view = click(search, R.id.calendar_fragment, 0);
        assertEquals("content://com.android.calendar/events/7", view.getDataString());
        // The begin and end extras carry dtstart and dtend unchanged.
        assertEquals(1000L, view.getLongExtra("beginTime", 0));
        assertEquals(2000L, view.getLongExtra("endTime", 0));
    }

    @Test
    public void messagesShowTheSendersNameOrAddressAndTheBodyAndOpenAReply() throws Exception {
        Application app = start();
        provider("com.android.contacts", CONTACTS, new Object[] {1, "k1", "Alice Smith", "Alice Smith", "555-1234"});
        // Message 3 shares a sender with message 1 but does not contain "pizza", so it must not be
        // listed.
        provider("sms", "_id, thread_id, address, body, person, date, type, subject",
                new Object[] {1, 10, "555-1234", "pizza tonight?", null, 100L, 1, null},
                new Object[] {2, 11, "555-0000", "pizza party", null, 200L, 1, null},
                new Object[] {3, 12, "555-1234", "see you", null, 300L, 1, null});
        SearchActivity2 search = open(app);

        type(search, "pizza");
        // Message 1's address finds Alice through phone_lookup, so her name is shown. Message 2's
        // address has no contact, so the raw address is shown.
        until(() -> rows(search, R.id.messages_fragment).equals(Arrays.asList("Alice Smith / pizza tonight?", "555-0000 / pizza party")));
        Intent reply = click(search, R.id.messages_fragment, 0);
        assertEquals(Intent.ACTION_SENDTO, reply.getAction());
        // The reply goes to the message's address, not to the contact.
        assertEquals("sms:555-1234", reply.getDataString());
        event("SearchStep", "searchInputSource", "SUGGESTIONS_MESSAGES");
    }

    /** Music (any of six fields), images, videos and documents, each by its media type and counted under its own key; a click opens the file. */
    @Test
    public void mediaFilesAreListedByNameInTheirSectionAndOpenWithTheirType() throws Exception {
        Application app = start();
        // Music row 4 matches "beach" only through its composer and row 5 only through its name,
        // while Rain matches nothing. The video row carries media_type 3, the value that Rows'
        // video path selects.
        provider("media", "_id, _data, title, _display_name, artist, album, composer, name, description, mime_type, media_type",
                new Object[] {1, "/sdcard/DCIM/beach.jpg", "beach", "beach.jpg", null, null, null, null, null, "image/jpeg", 1},
                new Object[] {2, "/sdcard/Movies/beach.mp4", "beach", "beach.mp4", null, null, null, null, null, "video/mp4", 3},
                new Object[] {3, "/sdcard/Download/beach.pdf", "beach", "beach.pdf", null, null, null, null, null, "application/pdf", 0},
                new Object[] {4, "/sdcard/Music/waves.mp3", "Waves", "waves.mp3", "Surfers", "Sea", "Beach Boys", null, null, "audio/mpeg", 2},
                new Object[] {5, "/sdcard/Music/surf.mp3", "Surf", "surf.mp3", null, null, null, "beach song", null, "audio/mpeg", 2},
                new Object[] {6, "/sdcard/Music/rain.mp3", "Rain", "rain.mp3", null, null, null, null, null, "audio/mpeg", 2});
        SearchActivity2 search = open(app);
        List<String> counts = new ArrayList<String>();
        SuggestionDataListener shown = search.suggestionsManager.dataListener;
        // Wraps the manager's listener so counts are recorded while sections still get their
        // results.
        search.suggestionsManager.dataListener = (key, n) -> {
            counts.add(key + " " + n);
            shown.onSectionResults(key, n);
        };

        type(search, "beach");
        int[] sections = {R.id.music_fragment, R.id.images_fragment, R.id.videos_fragment, R.id.documents_fragment};
        until(() -> Arrays.stream(sections).noneMatch(section -> rows(search, section).isEmpty()));
        assertEquals(Arrays.asList("surf.mp3", "waves.mp3"), rows(search, R.id.music_fragment));
        assertEquals(Arrays.asList("beach.jpg"), rows(search, R.id.images_fragment));
        assertEquals(Arrays.asList("beach.mp4"), rows(search, R.id.videos_fragment));
        assertEquals(Arrays.asList("beach.pdf"), rows(search, R.id.documents_fragment));
        // Two music files and one video match, and each count is reported under its section's key.
        assertTrue(counts.containsAll(Arrays.asList("MUSIC_ID 2", "VIDEOS_ID 1")));
        String[] files = {"file:///sdcard/Music/surf.mp3 audio/mpeg", "file:///sdcard/DCIM/beach.jpg image/jpeg",
                "file:///sdcard/Movies/beach.mp4 video/mp4", "file:///sdcard/Download/beach.pdf application/pdf"};
        // Sections and expected files line up by index; each click opens the first row.
        for (int i = 0; i < sections.length; i++) {
            Intent open = click(search, sections[i], 0);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(files[i], open.getDataString() + " " + open.getType());
        }
    }

    /** Settings decide which sections are stacked and in what order; typing shows matches, emptying the box clears them. */
    @Test
    public void sectionsFollowTheSettingsShowOnlyMatchesAndClearWithTheBox() throws Exception {
        Application app = start();
        // These saved values remove the music section from the stack and move contacts to the end.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MUSIC_ID", "MUSIC_ID:false:4")
                .putString("CONTACTS_ID", "CONTACTS_ID:true:9").commit();
        provider("com.android.contacts", CONTACTS, new Object[] {1, "k1", "Alice Smith", "Alice Smith", "555-1234"});
        SearchActivity2 search = open(app);
        View suggestions = search.suggestionsManager.getView();
        // The first child of the suggestions view holds the stacked section views.
        ViewGroup stack = (ViewGroup) ((ViewGroup) suggestions).getChildAt(0);
        int[] order = {R.id.web_fragment, R.id.apps_fragment, R.id.calendar_fragment, R.id.messages_fragment,
                R.id.images_fragment, R.id.videos_fragment, R.id.documents_fragment, R.id.contacts_fragment};
        // Eight sections remain, in the order given by order, with contacts last.
        assertEquals(order.length, stack.getChildCount());
        for (int i = 0; i < order.length; i++) {
            assertEquals(section(search, order[i]), stack.getChildAt(i));
        }

        type(search, "ali");
        // A section without matches collapses its list to height 0, while contacts, which has a
        // match, keeps a positive height.
        until(() -> suggestions.getVisibility() == View.VISIBLE && !rows(search, R.id.contacts_fragment).isEmpty()
                && list(search, R.id.messages_fragment).getLayoutParams().height == 0);
        assertEquals(Arrays.asList("Alice Smith"), rows(search, R.id.contacts_fragment));
        assertTrue(list(search, R.id.contacts_fragment).getLayoutParams().height > 0);
        assertTrue(rows(search, R.id.messages_fragment).isEmpty());

        type(search, "");
        View history = search.searchHistoryFragment.getView();
        // Emptying the box hides the suggestions (INVISIBLE, not GONE) and shows the search
        // history instead.
        until(() -> suggestions.getVisibility() == View.INVISIBLE && history.getVisibility() == View.VISIBLE);
        // An extra second lets any late result arrive, to check that it does not make the
        // suggestions visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, suggestions.getVisibility());
    }

    /** The first query's rows show, counted under their own key; an emptied box leaves the sections empty. */
    @Test
    public void sectionsShowTheTypedTermsMatchesOnly() throws Exception {
        Application app = start();
        provider("media", "_id, _data, title, _display_name, artist, album, composer, name, description, mime_type, media_type",
                new Object[] {3, "/sdcard/Download/pizza menu.pdf", "pizza menu", "pizza menu.pdf", null, null, null, null, null, "application/pdf", 0});
        provider("sms", "_id, thread_id, address, body, person, date, type, subject",
                new Object[] {1, 10, "555-1234", "pizza menu?", null, 100L, 1, null});
        SearchActivity2 search = open(app);
        MessageSuggestionFragment messages = (MessageSuggestionFragment) search.suggestionsManager.getChildFragmentManager().findFragmentById(R.id.messages_fragment);
        List<String> keys = new ArrayList<String>();
        // Replaces the messages fragment's result listener, so only counts from that section are
        // recorded here.
        messages.resultListener = (key, count) -> keys.add(key + " " + count);

        // A two-word term with a space must match the message body and the document name as a
        // whole.
        type(search, "pizza menu");
        until(() -> !rows(search, R.id.messages_fragment).isEmpty() && !rows(search, R.id.documents_fragment).isEmpty());
        assertEquals(Arrays.asList("555-1234 / pizza menu?"), rows(search, R.id.messages_fragment));
        assertEquals(Arrays.asList("pizza menu.pdf"), rows(search, R.id.documents_fragment));
        // The message section reports its single match under MESSAGES_ID.
        assertTrue(keys.toString(), keys.contains("MESSAGES_ID 1"));

        type(search, "");
        until(() -> search.suggestionsManager.getView().getVisibility() == View.INVISIBLE);
        // Gives any load started by the earlier query time to finish, to check that it leaves the
        // emptied sections without rows.
        settle();
        assertTrue(rows(search, R.id.messages_fragment).isEmpty());
        assertTrue(rows(search, R.id.documents_fragment).isEmpty());
    }
}
