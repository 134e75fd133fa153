/*
 * Robolectric tests of the events that the reporting layer emits: application session start and
 * end, heartbeats, first-run, first-search and first-heartbeat activations, screen views, search
 * steps and crash errors. start() boots the app and registers a listener that copies each event
 * body into a thread-safe list. seen() repeatedly idles the main looper and polls that list, and
 * alarmFor() finds scheduled alarms through the AlarmManager shadow. Tests fire alarms by sending
 * their PendingIntents and drive activity lifecycles with ActivityController.
 */
package com.seldedex.android.support.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.seldedex.StaticState;
import com.seldedex.android.support.APNSupportFacade;
import com.seldedex.search.core.LauncherActivity;
import com.seldedex.search.core.R;
import com.seldedex.search.core.SearchActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReportingTest {

    /**
     * CopyOnWriteArrayList lets listeners add from any thread while seen() iterates a snapshot
     * without ConcurrentModificationException.
     */
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<Map<String, String>>();

    /** Starts the app and listens, through the library's hook, to the named events. */
    private Application start(String... names) {
        Application app = StaticState.startApp();
        // Each body is copied into a new HashMap, so later changes to the map the library passed
        // do not alter what was recorded; the names are copied into a new mutable list.
        APNSupportFacade.getInstance(app).getEventBus().registerReportingEventListener(
                (context, body) -> events.add(new HashMap<String, String>(body)),
                new ArrayList<String>(Arrays.asList(names)));
        return app;
    }

    /** Waits, idling the main looper, until n events have the name and the key's value (any when null). */
    private List<Map<String, String>> seen(String name, String key, String value, int n) throws InterruptedException {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        // Up to 100 rounds, the first without a sleep and the rest 50 ms apart, so about 5 s at
        // most. found is rebuilt each round to hold only current matches. On timeout it returns
        // fewer than n, so callers' get(0) or size checks then fail.
        for (int i = 0; i < 100 && found.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(i == 0 ? 0 : 50);
            found.clear();
            for (Map<String, String> event : events) {
                // value.equals is reached only when key is non-null, so callers pass null for both
                // key and value to match on the name alone.
                if (name.equals(event.get("anxe")) && (key == null || value.equals(event.get(key)))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    /** The scheduled alarm whose intent goes to the receiver, or null. */
    private static ScheduledAlarm alarmFor(Application app, Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Alarms are matched by the component class of the PendingIntent's saved intent; the
            // first match is returned, and intents without a component are skipped.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void aSessionStartsWithTheFirstActivityEndsIdleOnItsAlarmAndClosedOnADestroy() throws Exception {
        Application app = start();
        ActivityController<SearchActivity2> screen = Robolectric.buildActivity(SearchActivity2.class).setup();
        // The session id in anxss of the first START is kept to tie it to the later END_IDLE.
        String session = seen("ApplicationSession", "action", "START", 1).get(0).get("anxss");

        screen.pause().stop();
        ScheduledAlarm timeout = alarmFor(app, SessionTimeoutAlarmReceiver.class);
        // The timeout must fall in (4, 5] minutes from now. For example, an alarm set at stop time
        // + 300000 ms and read a few ms later gives just under 300000, which passes.
        long in = timeout.triggerAtTime - System.currentTimeMillis();
        assertTrue(String.valueOf(in), in > 4 * 60 * 1000 && in <= 5 * 60 * 1000);
        // Sending the PendingIntent stands in for the alarm firing; the idle end must carry the
        // same session id.
        timeout.operation.send();
        assertEquals(session, seen("ApplicationSession", "action", "END_IDLE", 1).get(0).get("anxss"));

        screen.restart().resume();
        // With n = 2 this waits for the second START, which must carry a new session id after the
        // idle end; the list keeps arrival order.
        List<Map<String, String>> starts = seen("ApplicationSession", "action", "START", 2);
        assertNotEquals(session, starts.get(1).get("anxss"));
        // Destroying the activity must close the new session with END_CLOSED and leave no timeout
        // alarm scheduled.
        screen.pause().stop().destroy();
        assertEquals(starts.get(1).get("anxss"), seen("ApplicationSession", "action", "END_CLOSED", 1).get(0).get("anxss"));
        assertNull(alarmFor(app, SessionTimeoutAlarmReceiver.class));
    }

    @Test
    public void theHeartbeatAlarmLogsAHeartbeatEachTimeAndFirstHeartbeatOnce() throws Exception {
        Application app = start("ApplicationActivation");
        // a fixed-size list of names registers as well, and the caller's list is left as it is
        List<Map<String, String>> fixed = new CopyOnWriteArrayList<Map<String, String>>();
        ReportingManager.getInstance(app).registerEventListener((context, body) -> fixed.add(body),
                Arrays.asList("ApplicationActivation"));
        List<String> names = new ArrayList<String>(Arrays.asList("ScreenView"));
        ReportingManager.getInstance(app).registerEventListener((context, body) -> { }, names);
        assertEquals(Arrays.asList("ScreenView"), names);
        ScheduledAlarm beat = alarmFor(app, HeartBeatBroadcastReceiver.class);
        // The heartbeat repeats daily: 24 × 60 × 60 × 1000 = 86400000 ms.
        assertEquals(24 * 60 * 60 * 1000L, beat.interval);

        // Two sends must give two Heartbeat events but only one FIRST_HEARTBEAT.
        beat.operation.send();
        beat.operation.send();
        assertEquals(2, seen("Heartbeat", null, null, 2).size());
        // seen() returns as soon as n matches exist, so this pause gives a duplicate activation
        // time to arrive before the count of exactly one.
        Thread.sleep(200);
        assertEquals(1, seen("ApplicationActivation", "action", "FIRST_HEARTBEAT", 1).size());
        // The listener registered with the fixed-size list must have received the activation too.
        assertTrue(fixed.toString(), fixed.toString().contains("FIRST_HEARTBEAT"));
    }

    @Test
    public void theFirstActivityLogsFirstRunTheFirstSearchFirstSearchOnceAndEachResumeAScreenView() throws Exception {
        // The launcher's MAIN intent is used, and the search screen is built from the intent
        // LauncherActivity started.
        Application app = start("ApplicationActivation", "ScreenView", "SearchStep");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LauncherActivity.class.getName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        SearchActivity2 search = Robolectric.buildActivity(SearchActivity2.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();

        List<String> screens = new ArrayList<String>();
        // Each of the two resumed activities must log a ScreenView named by its simple class name,
        // in either order.
        for (Map<String, String> view : seen("ScreenView", null, null, 2)) {
            screens.add(view.get("screenName"));
        }
        assertTrue(screens.toString(), screens.containsAll(Arrays.asList("LauncherActivity", "SearchActivity2")));

        EditText box = (EditText) search.findViewById(R.id.clearable_search_box);
        // Idling the looper after the IME search action lets the posted search work run before the
        // box is emptied.
        for (String term : new String[] {"cats", "dogs"}) {
            box.setText(term);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            shadowOf(Looper.getMainLooper()).idle();
            box.setText(""); // before the typing pause that would fetch web suggestions
        }
        // Two searches give two SEARCH_TRIGGER steps, while FIRST_RUN and FIRST_SEARCH must each
        // appear once; the pause lets any duplicate arrive before counting.
        assertEquals(2, seen("SearchStep", "funnelStep", "SEARCH_TRIGGER", 2).size());
        Thread.sleep(200);
        assertEquals(1, seen("ApplicationActivation", "action", "FIRST_RUN", 1).size());
        assertEquals(1, seen("ApplicationActivation", "action", "FIRST_SEARCH", 1).size());
    }

    /**
     * Throws the given exception uncaught on a new thread, so it reaches the default handler.
     * join() returns only after that handler has run on the dying thread. Callers pass only
     * RuntimeExceptions, so the cast holds.
     */
    private static void crashIn(Throwable crash) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw (RuntimeException) crash;
        });
        thread.start();
        thread.join();
    }

    @Test
    public void anUncaughtExceptionNamingTheAppLogsAnErrorThenGoesToThePreviousHandler() throws Exception {
        // the platform's handler, there before the app starts
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new CopyOnWriteArrayList<Throwable>();
        // This recording handler is installed before start(), so handlers the app installs during
        // start find it as the previous one; passedOn collects what they hand on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            start("Error");
            RuntimeException elsewhere = new IllegalArgumentException("elsewhere");
            // A stack holding only a java.lang.Thread frame names no app class, so no Error event
            // is expected for it, yet it must still reach the previous handler.
            elsewhere.setStackTrace(new StackTraceElement[] {new StackTraceElement("java.lang.Thread", "run", "Thread.java", 1)});
            crashIn(elsewhere);
            RuntimeException ours = new IllegalStateException("ours");
            ours.setStackTrace(new StackTraceElement[] {
                    new StackTraceElement("com.seldedex.search.core.SearchActivity2", "onCreate", "SearchActivity2.java", 1)});
            crashIn(ours);

            List<Map<String, String>> errors = seen("Error", null, null, 2);
            Thread.sleep(200);
            // Both Error events must come from the crash in SearchActivity2, with the exception's
            // simple class name as errorCode and the frame as Class.method in the message.
            assertEquals(2, seen("Error", null, null, 2).size()); // the app's CrashReporter and the library's handler
            for (Map<String, String> error : errors) {
                assertEquals("IllegalStateException", error.get("errorCode"));
                assertTrue(error.get("errorMessage"), error.get("errorMessage").contains("SearchActivity2.onCreate"));
            }
            // Both crashes are passed on in order, so the app's crash is the second.
            assertEquals(2, passedOn.size());
            assertSame(ours, passedOn.get(1));
        } finally {
            // Restores the handler that was installed before the test, so later tests in the same
            // JVM do not inherit the recording one.
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
    }
}
