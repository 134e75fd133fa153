/*
 * Runs a search screen made of a query box, a search history panel and sectioned suggestions, and
 * opens SerpActivity with request code 110 through performSearch, through a "query" extra in
 * handleIntent, or from a tapped web suggestion. A search from the keyboard is posted as a
 * SearchCallRunnable. Each non-empty text edit restarts a 400 ms Timer whose task posts to
 * UiHandler, which then either slides the history panel up or hands the current query to
 * SuggestionsManager. Section results then slide the suggestions panel down. Voice search uses a
 * SpeechRecognizer that is created in onResume and destroyed in onPause, with a speak-now dialog
 * pulsed by sound level and an error dialog gated by canShowSpeechError. The fields query and
 * voiceInput and the static searchButtonPressed carry state between these callbacks.
 */
package com.seldedex.search.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedex.android.support.APNAndroidSupport;
import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.FunnelStepType;
import com.seldedex.android.support.reporting.AppUpdateBroadcastReceiver;
import com.seldedex.android.support.update.AppDownloadManager;
import com.seldedex.android.support.update.AppUpdateReportingUtils;
import com.seldedex.android.support.util.HostingAppUtils;
import com.seldedex.android.support.util.PlaystoreUtils;
import com.seldedex.search.core.analytics.AnalyticsLogger;
import com.seldedex.search.core.search_history.HistoryRefreshTask;
import com.seldedex.search.core.search_history.SearchHistoryAdapter;
import com.seldedex.search.core.search_history.SearchHistoryDatabase;
import com.seldedex.search.core.search_history.SearchHistoryFragment;
import com.seldedex.search.core.search_history.SearchHistoryStore;
import com.seldedex.search.core.settings2.AppPreferences;
import com.seldedex.search.core.settings2.FeatureConfig;
import com.seldedex.search.core.suggestions.SuggestionDataListener;
import com.seldedex.search.core.suggestions.SuggestionsManager;
import com.seldedex.search.core.suggestions.apps.ApplicationSuggestionFragment;
import com.seldedex.search.core.suggestions.calendar.CalendarSuggestionFragment;
import com.seldedex.search.core.suggestions.contacts.ContactSuggestionFragment;
import com.seldedex.search.core.suggestions.documents.DocumentSuggestionFragment;
import com.seldedex.search.core.suggestions.images.ImageSuggestionFragment;
import com.seldedex.search.core.suggestions.messages.MessageSuggestionFragment;
import com.seldedex.search.core.suggestions.music.MusicSuggestionFragment;
import com.seldedex.search.core.suggestions.videos.VideoSuggestionFragment;
import com.seldedex.search.core.suggestions.web.WebSearchSuggestionsFragment;
import com.seldedex.search.core.suggestions.web.WebSuggestionAdapter;
import com.seldedex.search.core.tracking.TrackingManager;
import com.seldedex.search.core.util.LocaleUtils;
import com.seldedex.search.core.util.NetworkUtils2;
import com.seldedex.search.core.util.StringUtils;
import com.seldedex.search.core.views.MainPopupMenu;
import com.seldedex.search.core.views.PulseStartRunnable;
import com.seldedex.search.core.views.SearchAutoSuggestBox;
import com.seldedex.search.core.views.SpeakNowDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the single listener for the recognizer, the text watcher, the touch handler, the
 * history adapter, the suggestions manager and the download manager. Their callbacks all land in
 * this class and share its fields.
 */
public class SearchActivity2 extends Activity implements RecognitionListener,
        TextWatcher, View.OnTouchListener, AdapterView.OnItemClickListener,
        AppDownloadManager.AppDownloadCompleteListener, AppDownloadManager.AppUpdateListener,
        SearchHistoryAdapter.ItemClickListener, SearchHistoryAdapter.ItemRemoveListener,
        SuggestionDataListener, WebSuggestionAdapter.SuggestionAddCallback,
        SearchAutoSuggestBox.KeyboardEndedListener, SearchAutoSuggestBox.VoiceSearchListener {

    final static String TAG = SearchActivity2.class.getSimpleName();
    /**
     * Static, so its value outlives a single instance of the activity. It is set true once a
     * search is dispatched from the box or from a suggestion click, and reset in onResume and by
     * non-matching editor events. afterTextChanged reads it to skip its second showSearchHistory
     * call.
     */
    public static boolean searchButtonPressed = false;
    // Analytics
    protected AnalyticsLogger searchWidgetLogger;
    /**
     * Read from AnalyticsLogger.logger in onCreate and handed to
     * suggestionsManager.onQuerySubmitted.
     */
    protected String funnelId;
    /**
     * Created in onCreate only when AppPreferences.isInitialized() is true. onPause and onResume
     * test the same condition before touching it.
     */
    protected AppDownloadManager downloadManager;
    protected LinearLayout searchBoxLayout;
    protected SearchAutoSuggestBox searchBox;
    protected FrameLayout rootFrameLayout;
    protected InputMethodManager inputMethodManager;
    /**
     * Created in onCreate. showUpdateAvailable writes funnelStep into this same map, so any
     * entries added earlier stay in it for later reports.
     */
    Map<String, String> funnelParams;
    /**
     * Starts empty, and afterTextChanged only assigns s.toString() or "". onTouch and onResume
     * call query.length() on it directly.
     */
    protected String query = "";
    protected SearchHistoryFragment searchHistoryFragment = null;
    protected SuggestionsManager suggestionsManager = null;
    private WebSearchSuggestionsFragment webSearchSuggestions = null;
    /**
     * Set true by onResults and cleared after performSearch and onItemClick. It picks "VOICE" over
     * "KEYBOARD" as the input source. While it is true, onResume skips its whole second half.
     */
    boolean voiceInput = false;
    protected boolean keyboardShown = false;
    PopupMenu settingsMenu;
    protected int searchHistoryHeight = 0;
    protected int searchBoxHeight = 0;
    /**
     * Built in onResume, then destroyed and set to null in onPause. Every other use checks it for
     * null, because a callback can arrive after onPause.
     */
    private SpeechRecognizer speechRecognizer;
    private DialogFragment voiceDialog;
    AlertDialog speechErrorDialog;

    /**
     * Built with the activity, so its Handler binds to the looper of the thread that creates the
     * activity. The Timer thread posts through it so that onSearchDelayElapsed runs there rather
     * than on the Timer thread.
     */
    UiHandler uiHandler = new UiHandler(this);

    /**
     * Cleared by onError so that a burst of recognizer errors opens only one dialog. It is
     * re-armed by enableSpeechError and by onPause.
     */
    boolean canShowSpeechError = true;

    /**
     * Holds the activity only weakly, so a delayed message cannot keep a finished activity
     * reachable. Any message, whatever its what value, is treated as the end of the typing pause.
     */
    static final class UiHandler extends Handler {

        private final WeakReference<SearchActivity2> activityRef;

        UiHandler(SearchActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            SearchActivity2 activity = activityRef.get();
            // If the activity has already been collected, the message is dropped without effect.
            if (activity != null) {
                SearchActivity2.onSearchDelayElapsed(activity);
            }
        }
    }

    // Runs once typing has paused: hides the search history, or refreshes the suggestions when it is already hidden.
    static void onSearchDelayElapsed(SearchActivity2 activity) {
        View hv = activity.searchHistoryFragment.getView();
        // The query reaches the suggestions only once the history panel is already INVISIBLE. The
        // first pause after the history is shown only starts the slide-up, and this call does not
        // forward the query.
        if (hv != null && hv.getVisibility() == View.INVISIBLE) {
            if (activity.suggestionsManager != null && activity.query != null) {
                activity.suggestionsManager.onQueryChanged(activity.query);
            }
        } else {
            // When hv is null the list stays empty, and the AnimatorSet still starts and hands its
            // listener a null view.
            List<Animator> slideUpAnimations = new ArrayList<Animator>();
            if (hv != null)
                slideUpAnimations.add(activity.createSlideAnimator((ViewGroup) hv, false));
            AnimatorSet as = new AnimatorSet();
            as.addListener(new HideHistoryAnimatorListener(activity, hv));
            // 300 ms is the same duration createSlideAnimator gives each animator, so the set and
            // its children end together.
            as.setDuration(300L);
            as.playTogether(slideUpAnimations);
            as.start();
        }
    }

    // Reports the search and opens the result page for the given term.
    static void performSearch(SearchActivity2 activity, String searchTerm, String inputSource) {
        // The test is for the key's presence, not its value, so only the first search after the
        // flag is absent logs the FIRST_SEARCH activation and switches to the tertiary tracking
        // id. commit() writes synchronously, so a quick second search already sees the key.
        if (!AppPreferences.getPrefs(activity).contains("com.seldedex.search.app.tracking.appattach.FIRST_SEARCH_PERFORMED")) {
            AppPreferences.getPrefs(activity).edit().putBoolean("com.seldedex.search.app.tracking.appattach.FIRST_SEARCH_PERFORMED", true).commit();
            Map<String, String> action = new HashMap<String, String>();
            action.put("action", "FIRST_SEARCH");
            activity.searchWidgetLogger.logActivation(activity, action);
            AppPreferences.getTrackingManager(activity);
            TrackingManager.setTrackingId(TrackingManager.tertiaryKey);
        }
        // Both locales are refreshed before the SEARCH_TRIGGER event is logged, so the event
        // reflects the keyboard that is active now.
        AppPreferences.setOsLocale(LocaleUtils.getDefaultLocale());
        AppPreferences.setKeyboardLocale(LocaleUtils.getInputMethodLocale(activity));
        Map<String, String> st = new HashMap<String, String>();
        st.put("funnelStep", "SEARCH_TRIGGER");
        st.put("searchInputSource", inputSource);
        activity.searchWidgetLogger.logEvent(activity, EventType.SearchStep, st);
        // Reset here so that the next search typed on the keyboard is not reported as VOICE.
        activity.voiceInput = false;
        // The partner URL is used as a prefix and the encoded term is appended to it. For example,
        // the term "a b" becomes "a%20b" at the end of the prefix.
        Uri u = Uri.parse(FeatureConfig.getInstance().config.getPartnerConfig().getUrl() + Uri.encode(searchTerm));
        Intent intent = new Intent(activity.getApplicationContext(), SerpActivity.class);
        intent.putExtra("search_term", searchTerm);
        intent.setData(u);
        // Request code 110 is the one onActivityResult checks: a RESULT_OK from SerpActivity under
        // this code clears the search box.
        activity.startActivityForResult(intent, 110);
    }

    // Measured height of the search history view, or -1 when it is not available.
    static int getSearchHistoryHeight(SearchActivity2 activity) {
        int measuredHeight;
        if (activity.searchHistoryFragment != null && activity.searchHistoryFragment.getView() != null) {
            // measure(0, 0) passes UNSPECIFIED specs, so the height is the view's natural height
            // regardless of its parent's bounds. -1 tells callers that no view was available to
            // measure.
            activity.searchHistoryFragment.getView().measure(0, 0);
            measuredHeight = activity.searchHistoryFragment.getView().getMeasuredHeight();
        } else {
            measuredHeight = -1;
        }
        return measuredHeight;
    }

    /**
     * Re-arms the speech error dialog, and always returns true.
     */
    static boolean enableSpeechError(SearchActivity2 activity) {
        activity.canShowSpeechError = true;
        return true;
    }

    final class SearchBoxEditorActionListener implements TextView.OnEditorActionListener {
        final SearchActivity2 activity = SearchActivity2.this;

        @Override
        public final boolean onEditorAction(TextView v, int actionId,
                                            KeyEvent event) {
            boolean handled = false;
            // With a null event the condition holds because of the last clause. With an event, it
            // holds for an Enter key, for any ACTION_DOWN, or for actionId DONE or IME_NULL. For
            // example, an ACTION_UP of a non-Enter key with another actionId falls to the else
            // branch.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN) ||
                    actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || event == null) {
                // A term that is blank after trimming starts no search, but the event is still
                // reported as handled.
                String searchTerm = v.getText().toString().trim();
                if (StringUtils.isNotEmpty(searchTerm)) {
                    // The preference defaults to false, so terms are saved only after the user has
                    // turned history on.
                    boolean historyEnabled = PreferenceManager.getDefaultSharedPreferences(SearchActivity2.this)
                            .getBoolean("pref_search_history", false);
                    if (historyEnabled) {
                        SearchHistoryStore store = new SearchHistoryStore(
                                SearchActivity2.this);
                        store.saveSearchTerm(searchTerm);
                    }
                    String source = SearchActivity2.this.voiceInput ? "VOICE"
                            : "KEYBOARD";

                    // Without a network connection only the error dialog opens, and
                    // searchButtonPressed keeps its previous value.
                    if (NetworkUtils2.isNetworkAvailable(SearchActivity2.this)) {
                        // The search is posted to the view's queue instead of running inline, so
                        // it runs after the current key event finishes. The flag set on the next
                        // line is already true by then.
                        v.post(new SearchCallRunnable(this, searchTerm, source));
                        searchButtonPressed = true;
                    } else {
                        showNetworkError();
                    }
                }
                handled = true;
            } else {
                // Other key events clear the flag and return false, so the text view goes on
                // handling the key itself.
                searchButtonPressed = false;
            }
            return handled;
        }
    }

    @Override
    public final void onSectionResults(String key, int numResults) {
        if (query != null) {
            if (query.length() > 0) {
                View v = suggestionsManager.getView();
                if (v != null) {
                    if (v.getVisibility() != View.VISIBLE) {
                        List<Animator> slideDownAnimations = new ArrayList<Animator>();
                        slideDownAnimations.add(createSlideAnimator((ViewGroup) v, true));
                        AnimatorSet as = new AnimatorSet();
                        as.addListener(new ShowViewAnimatorListener(this, v));
                        as.setDuration(300L);
                        as.playTogether(slideDownAnimations);
                        as.start();
                    }
                }

            }
        }
    }

    @Override
    public void showUpdateAvailable() {
        // The dialog can only be closed through its buttons, because touches outside it are
        // ignored. The PROMPT step is logged after the dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.update_title);
        builder.setMessage(R.string.update_message)
                .setPositiveButton(R.string.update_accept, new AcceptDownloadClickListener(this))
                .setNegativeButton(R.string.update_decline, new DeferClickListener(this));

        AlertDialog al = builder.create();
        al.setCanceledOnTouchOutside(false);
        al.show();

        funnelParams.put("funnelStep", "PROMPT");
        searchWidgetLogger.logApplicationUpdateStep(getApplicationContext(), funnelParams);
    }

    @Override
    public void appUpdateComplete() {
        // Records the installed version under "currentVersion" in APN_SUPPORT_PREFS. apply()
        // writes it asynchronously.
        this.getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE).edit().putInt("currentVersion", HostingAppUtils.getCurrentVersion(this)).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureConfig.getInstance();
        // The logger has to exist before the launch event below is logged.
        searchWidgetLogger = AnalyticsLogger.getInstance(this);
        Intent i = getIntent();
        String launchSource = null;
        // This local shadows the field. The field voiceInput stays false here, and the local only
        // tags the launch event.
        boolean voiceInput = false;
        boolean homeKeyPress = false;
        Bundle b = null;
        if (i != null) {
            b = i.getExtras();
        }
        if (b != null) {
            if (b.containsKey("intent_source_launch_microphone")) {
                voiceInput = b.getBoolean("intent_source_launch_microphone", false);
            }
            if (b.containsKey("intent_source_launch_trigger")) {
                launchSource = b.getString("intent_source_launch_trigger");
            }
        }
        if (i != null) {
            String action = i.getAction();
            // A launch through the assist action is reported as HOME_PRESS.
            if (action != null && action.equals(Intent.ACTION_ASSIST)) {
                homeKeyPress = true;
            }
        }
        this.funnelId = AnalyticsLogger.logger.getFunnelId();
        AppPreferences.setOsLocale(LocaleUtils.getDefaultLocale());
        AppPreferences.setKeyboardLocale(LocaleUtils.getInputMethodLocale(this));
        Map<String, String> st = new HashMap<String, String>();
        st.put("funnelStep", "SEARCH_LAUNCH");
        if (launchSource != null)
            st.put("trigger", launchSource);
        if (voiceInput)
            st.put("searchInputSource", "VOICE");
        // Put after VOICE, so an assist launch that also carries the microphone extra is reported
        // as HOME_PRESS.
        if (homeKeyPress)
            st.put("searchInputSource", "HOME_PRESS");
        searchWidgetLogger.logEvent(this, EventType.SearchStep, st);
        // This map must exist before showUpdateAvailable can run, and that can be triggered by the
        // download manager created just below.
        funnelParams = new HashMap<String, String>();
        AppUpdateReportingUtils.reportAppUpdateComplete(SearchActivity2.this);
        if (AppPreferences.isInitialized()) {
            downloadManager = new AppDownloadManager(this, this);
            // The key defaults to false, so the first launch runs an immediate update check and
            // then stores true, which stops later launches from repeating it.
            Boolean first = AppPreferences.getPrefs(this).getBoolean("firstUpdateCheck", false);
            if (!first) {
                downloadManager.checkForUpdates(APNAndroidSupport.getAppUpdateURL());
                AppPreferences.getPrefs(this).edit().putBoolean("firstUpdateCheck", true).apply();
            }

            AppUpdateBroadcastReceiver receiver = new AppUpdateBroadcastReceiver();
            boolean isDebugEnv = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // debuggable builds check for updates every 20 minutes, others once a day
            if (isDebugEnv) {
                receiver.scheduleRepeatingAlarm(this, 1200000L);
            } else {
                receiver.scheduleRepeatingAlarm(this, 86400000L);
            }

        }
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Window features have to be requested before setContentView installs the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_search2_no_cards);
        this.rootFrameLayout = (FrameLayout) findViewById(R.id.root_frame_layout);
        this.searchBoxLayout = (LinearLayout) findViewById(R.id.search_box_layout);
        // Keeps the search box drawn above the panels that slide inside the same FrameLayout.
        this.searchBoxLayout.bringToFront();
        searchBox = (SearchAutoSuggestBox) findViewById(R.id.clearable_search_box);
        ImageView settingsOverflow = (ImageView) findViewById(R.id.settings_overflow_btn);
        FeatureConfig.isDefaultDisabled();
        this.settingsMenu = MainPopupMenu.create(this, settingsOverflow);
        settingsOverflow.setOnClickListener(new DelayedShowClickListener(this));

        searchBox.setOnEditorActionListener(new SearchBoxEditorActionListener());
        searchBox.addTextChangedListener(this);
        searchBox.setOnVoiceSearchListener(this);
        searchBox.setOnTouchListener(this);
        searchBox.setKeyboardEndedListener(this);

        FragmentManager fm = getFragmentManager();
        // A missing fragment is tolerated here, but later uses of searchHistoryFragment in the
        // class do not all check it.
        searchHistoryFragment = (SearchHistoryFragment) fm.findFragmentById(R.id.search_history_fragment);
        if (searchHistoryFragment != null) {
            SearchHistoryFragment.eventTracker = this.searchWidgetLogger;
            // should be one analytics for all history items
            searchHistoryFragment.historyAdapter.eventTracker = SearchHistoryFragment.eventTracker;
            if (searchHistoryFragment.historyAdapter != null) {
                searchHistoryFragment.historyAdapter.itemClickListener = this;
            }
            if (searchHistoryFragment.historyAdapter != null) {
                searchHistoryFragment.historyAdapter.itemRemoveListener = this;
            }
        }
        // Every later use of suggestionsManager dereferences it without a check, so the layout has
        // to provide this fragment.
        suggestionsManager = (SuggestionsManager) fm.findFragmentById(R.id.suggestion_manager_fragment);
        // every suggestion section shares the same analytics logger
        SuggestionsManager.eventTracker = searchWidgetLogger;
        suggestionsManager.webFragment.searchLogger = SuggestionsManager.eventTracker;
        ContactSuggestionFragment.analytics = SuggestionsManager.eventTracker;
        DocumentSuggestionFragment.analytics = SuggestionsManager.eventTracker;
        CalendarSuggestionFragment.analytics = SuggestionsManager.eventTracker;
        ImageSuggestionFragment.setAnalytics(SuggestionsManager.eventTracker);
        ApplicationSuggestionFragment.analytics = SuggestionsManager.eventTracker;
        VideoSuggestionFragment.searchLogger = SuggestionsManager.eventTracker;
        MusicSuggestionFragment.analyticsTracker = SuggestionsManager.eventTracker;
        MessageSuggestionFragment.setAnalyticsTracker(SuggestionsManager.eventTracker);
        // Registering as these listeners routes section results to onSectionResults, list clicks
        // to onItemClick and added web suggestions to onSuggestionAdd.
        suggestionsManager.dataListener = this;
        suggestionsManager.itemClickListener = this;
        suggestionsManager.webListener = this;
        suggestionsManager.onQuerySubmitted(funnelId);
        // Cached, because onSuggestionAdd and onItemClick read its suggestionAdapter.
        webSearchSuggestions = suggestionsManager.webFragment;
        rootFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
        // Runs last, so a "query" extra opens the result page only after all views and listeners
        // are wired.
        handleIntent(i);
    }

    @Override
    protected void onPause() {
        // The recognizer is stopped, its dialogs are dismissed, and then it is destroyed and
        // nulled so that onResume builds a fresh one. canShowSpeechError is re-armed so that the
        // next session can show an error.
        super.onPause();

        if (AppPreferences.isInitialized()) {
            // Pairs with registerForUpdates in onResume, under the same condition.
            downloadManager.unregisterForUpdates();
        }

        stopVoiceSearch();
        canShowSpeechError = true;
        if (voiceDialog != null)
            voiceDialog.dismiss();
        if (speechErrorDialog != null && speechErrorDialog.isShowing())
            speechErrorDialog.dismiss();
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        speechRecognizer = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the intent that first
        // launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Opens the result page directly when the intent carries a "query" extra, and logs the search
     * as SELECTED_TEXT.
     */
    private void handleIntent(Intent i) {
        String query = null;
        if (i != null) {
            query = i.getStringExtra("query");
        }

        if (query != null) {
            String urlTemplate = FeatureConfig.getInstance().config.getPartnerConfig().getUrl();
            if (urlTemplate != null) {
                // [^&]+ stops at the next '&', so only the parameter's value is replaced and the
                // parameters after it are kept. For example, "x?mgct=ab&q=" becomes
                // "x?mgct=trnd&q=".
                urlTemplate = urlTemplate.replaceAll("mgct=[^&]+", "mgct=trnd");
            }
            String url = urlTemplate + Uri.encode(query);
            Uri intentUri = Uri.parse(url);
            Intent intent = new Intent(this.getApplicationContext(), SerpActivity.class);
            intent.putExtra("search_term", query);
            intent.setData(intentUri);
            startActivityForResult(intent, 110);// request code for closing if
            // any action happens in serp
            // window
            Map<String, String> st = new HashMap<String, String>();
            st.put("funnelStep", "SEARCH_TRIGGER");
            st.put("searchInputSource", "SELECTED_TEXT");
            searchWidgetLogger.logEvent(this, EventType.SearchStep, st);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While isSearchActive is true, the recognizer is bound to a named recognition service.
        // Otherwise the system default is used.
        if (AppPreferences.isSearchActive()) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext(), ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
        } else {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        }
        // Registered before any startListening call, including the one the microphone extra
        // triggers later in this method.
        speechRecognizer.setRecognitionListener(this);

        if (AppPreferences.isInitialized()) {
            downloadManager.registerForUpdates();

            SharedPreferences shp = getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE);
            // When checkUpdate is true, one update check runs and the flag is cleared, so each
            // setting of the flag gives one check.
            Boolean check = shp.getBoolean("checkUpdate", false);
            if (check) {
                downloadManager.checkForUpdates(APNAndroidSupport.getAppUpdateURL());
                getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE).edit().putBoolean("checkUpdate", false).apply();
            }
        }


        FeatureConfig mainConfig = FeatureConfig.getInstance();
        Intent intent = getIntent();
        // When true, the next resume uses the hold and down_from_top animations and then clears
        // the flag. Otherwise pull_in_from_left is used.
        if (pendingTransition) {
            overridePendingTransition(R.anim.hold, R.anim.down_from_top);
            pendingTransition = false;
        } else {
            overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
        }

        // RATE THIS APP
        if (mainConfig.isRateThisAppEnabled() && PlaystoreUtils.isGooglePlayInstalled(this)) {

            if (AppPreferences.getPrefs(this).getBoolean(
                    "isReturnFromSerp", false)) {
                final AnalyticsLogger logger = this.searchWidgetLogger;
                final Context context = SearchActivity2.this;

                final SharedPreferences prefs = context
                        .getSharedPreferences(
                                "com.seldedex.search.app.SHARED_PREFS",
                                Context.MODE_PRIVATE);
                boolean dontShowAgain = prefs
                        .getBoolean("dontShowAgain", false);

                if (!dontShowAgain) {
                    final SharedPreferences.Editor editor = prefs.edit();
                    // The counter grows by one on each counted return, and the dialog opens when
                    // it is a multiple of 10. For example, 10, 20 and 30 show it, while 11 does
                    // not. Once dontShowAgain is true, counting stops.
                    int searchCount = prefs.getInt("search_Count", 0) + 1;
                    editor.putInt("search_Count", searchCount)
                            .commit();
                    if (searchCount == 10 || searchCount % 10 == 0) {
                        Map<String, String> st = new HashMap<String, String>();
                        st.put("funnelStep",
                                FunnelStepType.DISPLAYED.toString());
                        st.put("search_Count",
                                String.valueOf(searchCount));
                        logger.logEvent(context, EventType.ApplicationRating,
                                st);

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                new ContextThemeWrapper(this,
                                        android.R.style.Theme_Holo_Light_Dialog));
                        builder.setIcon(R.drawable.star);
                        builder.setTitle(R.string.rate_title);
                        builder.setMessage(R.string.rate_message)
                                .setNegativeButton(
                                        R.string.rate_negative_button,
                                        new NoThanksClickListener(editor,
                                                logger, context))
                                .setNeutralButton(
                                        R.string.rate_neutral_button,
                                        new MaybeLaterClickListener(editor,
                                                logger, context))
                                .setPositiveButton(
                                        R.string.rate_positive_button,
                                        new RateNowClickListener(context,
                                                editor, logger));

                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();

                        // These listeners are attached after show() and still apply to every later
                        // cancel or key event.
                        alertDialog
                                .setOnCancelListener(new DontShowCancelListener(
                                        editor));
                        alertDialog.setOnKeyListener(new AndroidBackKeyListener(
                                logger, context));

                        alertDialog.getWindow().getAttributes();
                        // Looked up after show(), once the dialog's views exist. setTextSize(15)
                        // is in scaled pixels.
                        TextView message = (TextView) alertDialog
                                .findViewById(android.R.id.message);
                        message.setTextSize(15);
                    }
                }
                AppPreferences.getPrefs(this).edit().putBoolean("isReturnFromSerp", false).commit();
            }
        }

        // After voice results, voiceInput is true, so this block, including resetting the box, the
        // layout and the history display, is skipped until a search resets it.
        if (!voiceInput) {
            AppPreferences.getTrackingManager(this);
            TrackingManager.setTrackingId(TrackingManager.secondaryKey);

            // From HONEYCOMB_MR1 on, the input method locale is used. Older versions fall back to
            // the default locale.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                AppPreferences.setKeyboardLocale(LocaleUtils.getInputMethodLocale(this));
            else
                AppPreferences.setKeyboardLocale(LocaleUtils.getDefaultLocale());
            searchButtonPressed = false;
            // The box is cleared once, and the extra is set to false so that later resumes of the
            // same intent leave the text alone.
            if (intent.getBooleanExtra("isReturnFromSerp", false)) {
                this.searchBox.setText("");
                intent.putExtra("isReturnFromSerp", false);
            }

            Intent i = getIntent();
            if (i != null) {
                Bundle b = i.getExtras();
                if (b != null) {
                    String appWidgetId = (String) b.get("appWidgetId");
                    String intent_source = i.getStringExtra("intent_source");
                    // Widget info is saved only when both the widget id and the intent source are
                    // present.
                    if (appWidgetId != null && intent_source != null) {
                        // Found a valid launch source of the card in the
                        // bundle, store it for later use.
                        AppPreferences.saveWidgetInfo(this, Integer.parseInt(appWidgetId), intent_source);
                    }

                    if (b.containsKey("intent_source_launch_microphone")) {
                        boolean intent_source_launch_microphone = b.getBoolean("intent_source_launch_microphone", false);

                        if (intent_source_launch_microphone) {
                            // startVoiceSearch starts voice recognition. Removing the extra
                            // afterwards keeps later resumes from starting it again.
                            startVoiceSearch();
                            i.removeExtra("intent_source_launch_microphone");
                            b.getBoolean("intent_source_launch_microphone", false);
                        }
                    }
                }
            }

            // Measured with UNSPECIFIED specs, which gives the natural height used for the margin
            // below.
            searchBoxLayout.measure(0, 0);
            searchBoxHeight = searchBoxLayout.getMeasuredHeight();

            // now over ride search history margin and height.
            if (searchHistoryFragment != null && searchHistoryFragment.getView() != null) {
                searchHistoryFragment.getView().measure(0, 0);
                searchHistoryHeight = searchHistoryFragment.getView().getMeasuredHeight();

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((ViewGroup) searchHistoryFragment.getView()).getLayoutParams();
                // With an empty query, the history sits directly under the search box. Otherwise
                // it is shifted up by its own height. For example, a box of 120 px and a history
                // of 400 px give a top margin of -280.
                if (query.length() == 0) { // no suggestions
                    mlp.topMargin = searchBoxHeight;
                } else {
                    mlp.topMargin = searchBoxHeight - searchHistoryHeight;
                }
                // The suggestions panel is hidden and the history made VISIBLE, so the
                // showSearchHistory call below only refreshes the list and returns without
                // animating.
                View fragView = suggestionsManager.getView();
                if (fragView != null) {
                    fragView.setVisibility(View.INVISIBLE);
                }
                searchHistoryFragment.getView().setVisibility(View.VISIBLE);
            }

            searchBox.requestFocus();
            showSearchHistory();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Clearing the box runs afterTextChanged with empty text, which hides the suggestions and
        // shows the history.
        if (resultCode == RESULT_OK) {
            // Serp is returning here in case anything happens in serp
            if (requestCode == 110) {
                this.searchBox.setText("");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Read and cleared by onResume to choose the entry animation.
     */
    protected boolean pendingTransition = false;

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // On a finger lift in an empty box the history is shown. Returning false lets the EditText
        // still handle the touch for the cursor and keyboard.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.query.length() == 0) {
                showSearchHistory();
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Replaced on every non-empty edit, because a cancelled Timer cannot schedule again.
     */
    private Timer searchTimer = new Timer();

    /**
     * Runs on the Timer's own thread, and only posts message 1 to uiHandler so that the UI work
     * happens on the handler's thread.
     */
    final class SearchDelayTask extends TimerTask {
        @Override
        public final void run() {
            if (SearchActivity2.this.uiHandler != null)
                SearchActivity2.this.uiHandler.obtainMessage(1).sendToTarget();
        }
    }



    @SuppressLint("NewApi")
    @Override
    public void afterTextChanged(Editable s) {
        // Each edit cancels the pending task. For example, typing "cat" with 100 ms between keys
        // sends a single message, 400 ms after the "t".
        searchTimer.cancel();
        searchTimer.purge();
        if (s.length() <= 0) {
            // Remove Suggestions
            View fragView = suggestionsManager.getView();
            // The suggestions view slides up only if it is not already INVISIBLE, so repeated
            // empty edits start no new animation.
            if (fragView != null && fragView.getVisibility() != View.INVISIBLE) {
                List<Animator> slideUpAnimations = new ArrayList<Animator>();
                slideUpAnimations.add(createSlideAnimator((ViewGroup) fragView, false));
                AnimatorSet as = new AnimatorSet();
                as.addListener(new HideViewAnimatorListener(this, fragView));
                as.setDuration(300L);
                as.playTogether(slideUpAnimations);
                as.start();
            }
            showSearchHistory();

            if (!searchButtonPressed) {
                showSearchHistory();
            }
            // Cleared so that onTouch and onResume treat the box as empty.
            query = "";
        } else {
            query = s.toString();
            // A new Timer, and with it a new thread, is created because the one cancelled above
            // cannot be reused.
            searchTimer = new Timer();
            SearchDelayTask task = new SearchDelayTask();
            searchTimer.schedule(task, 400);
        }
    }

    private void showNetworkError() {
        // Retry and cancel are handled by DismissRestartClickListener and DismissClickListener,
        // and touches outside the dialog are ignored.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getResources().getString(
                R.string.msg_internet_connection_error_alert));
        builder.setMessage(getResources().getString(
                R.string.msg_internet_connection_error))
                .setPositiveButton(
                        getResources().getString(R.string.retry),
                        new DismissRestartClickListener(this))
                .setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new DismissClickListener(this));

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private Animator createSlideAnimator(ViewGroup v, boolean slideDown) {
        // Measure the new size of Search History Box
        searchBoxLayout.measure(0, 0);
        // Worked example: a box 120 px tall and a view 400 px tall give -280 to 120 when sliding
        // down, and 120 to -280 when sliding up. Each animated value goes to
        // MarginAnimatorUpdateListener for v over 300 ms.
        int fromStartHeight = searchBoxLayout.getMeasuredHeight();
        v.measure(0, 0);
        int fromEndHeight = v.getMeasuredHeight();

        int fromHeight = fromStartHeight - fromEndHeight;
        int toHeight = fromStartHeight;
        if (!slideDown) {
            fromHeight = fromStartHeight;
            toHeight = fromStartHeight - fromEndHeight;
        }

        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.setDuration(300L);
        animator.addUpdateListener(new MarginAnimatorUpdateListener(this, v));
        return animator;
    }

    private void showSearchHistory() {
        List<Animator> slideDownAnimations = new ArrayList<Animator>();
        View historyView = searchHistoryFragment.getView();

        // The history is refreshed even when it is already visible. In that case the method
        // returns without animating.
        if (searchHistoryFragment != null) {
            searchHistoryFragment.refreshHistory();
            if (historyView != null && historyView.getVisibility() == View.VISIBLE)
                return;
        }
        // With a null history view, an empty set still starts, and HistoryAnimatorListener
        // receives null.
        if (historyView != null)
            slideDownAnimations.add(createSlideAnimator((ViewGroup) historyView, true));

        AnimatorSet as = new AnimatorSet();
        as.addListener(new HistoryAnimatorListener(this, historyView));
        as.setDuration(300L);
        as.playTogether(slideDownAnimations);
        as.start();
    }

    @Override
    public final void startVoiceSearch() {

        // IF GOOGLE Or Any Voice Activity is Installed call the Intent
        if (AppPreferences.hasVoiceRecognizer(this)) {

            // When no voice recognizer is available, nothing happens. When one exists but there is
            // no connection, a toast is shown and the recognizer is stopped.
            if (NetworkUtils2.isConnected(this)) {
                Intent speechRecIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                speechRecIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                // Asks the recognizer for a single result, in the keyboard locale captured
                // earlier.
                speechRecIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                speechRecIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppPreferences.getKeyboardLocale());
                speechRecIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                // The dialog is not shown on an activity that is finishing, and listening does not
                // start either.
                if (!this.isFinishing()) {

                    voiceDialog = SpeakNowDialogFragment.newInstance();
                    // onRmsChanged looks this dialog up by the literal tag "speak now", so the
                    // pulse reacts only if this string resource has that value.
                    voiceDialog.show(getFragmentManager(), getResources().getString(R.string.voice_dialog_speak_now));

                    // Before starting speech recognition, retrieve and
                    // store the "appWidgetId" and the
                    // "intent_source" values sent to the Search
                    // Activity.
                    Intent i = getIntent();
                    if (i != null) {
                        Bundle b = i.getExtras();
                        if (b != null) {
                            String appWidgetId = (String) b.get("appWidgetId");
                            String intent_source = i.getStringExtra("intent_source");

                            if (appWidgetId != null && intent_source != null) {
                                // Found a valid launch source of the card in
                                // the bundle, store it for later use.
                                AppPreferences.saveWidgetInfo(this, Integer.parseInt(appWidgetId), intent_source);
                            }

                            if (b.containsKey("intent_source_launch_microphone")) {
                                b.getBoolean("intent_source_launch_microphone", false);
                            }
                        }
                    }

                    // Null after onPause, so a late call only shows the dialog and does not start
                    // listening.
                    if (speechRecognizer != null)
                        speechRecognizer.startListening(speechRecIntent);
                }
            } else {
                Toast.makeText(this, getString(R.string.no_voice_search_available), Toast.LENGTH_LONG).show();
                stopVoiceSearch();
            }
        }
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int error) {

        // The error code is ignored, and every error shows the same dialog. The gate stays closed
        // until enableSpeechError or onPause re-arms it, so repeated errors do not stack dialogs.
        if (canShowSpeechError) {
            canShowSpeechError = false;

            voiceDialog.dismiss();
            if (speechRecognizer != null)
                speechRecognizer.cancel();
            // Clears the static back-press flag of the speak-now dialog.
            if (SpeakNowDialogFragment.backPressed) {
                SpeakNowDialogFragment.backPressed = false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog_NoActionBar));
            LayoutInflater inflater = LayoutInflater.from(this);
            View speechErrorView = inflater.inflate(R.layout.dialog_speecherror, null);
            builder.setView(speechErrorView);
            speechErrorDialog = builder.create();
            // Retry, cancel, key presses and cancelling the dialog each go to their own listener
            // on this activity.
            speechErrorView.findViewById(R.id.retry_speech_button).setOnClickListener(new RetrySpeechClickListener(this));
            speechErrorView.findViewById(R.id.cancel_speech_button).setOnClickListener(
                    new DismissResetClickListener(this));
            speechErrorDialog.setOnKeyListener(new ResetSearchKeyListener(this));

            speechErrorDialog.setOnCancelListener(new ResetSearchCancelListener(this));
            speechErrorDialog.show();
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    public final void stopVoiceSearch() {
        // stopListening and then cancel are both called. The clear icon alpha is reset even when
        // there is no recognizer.
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
        }
        searchBox.resetClearIconAlpha();
    }

    @Override
    public void onResults(Bundle results) {
        this.voiceDialog.dismiss();
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A null or empty match list only dismisses the dialog. Otherwise voiceInput makes the
        // next box search report VOICE, and FocusSearchRunnable receives the matches.
        if (matches != null && !matches.isEmpty()) {
            voiceInput = true;
            this.searchBox.post(new FocusSearchRunnable(this, matches));

            Map<String, String> st = new HashMap<String, String>();
            st.put("populationSource", "VOICE");
            searchWidgetLogger.logEvent(this, EventType.SearchBoxPopulated, st);

        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {

        // Scale the pulsing view with the sound level reported by the recognizer.
        SpeakNowDialogFragment sf = (SpeakNowDialogFragment) getFragmentManager().findFragmentByTag("speak now");
        if (sf != null) {
            // The ranges do not overlap, so any non-NaN level picks exactly one scale. For
            // example, 5.0 gives 0.65, 7.5 gives 0.8, and -2 gives 0.5.
            if (rmsdB <= 0)
                sf.pulsingView.pulseToScale(0.5f);
            if (rmsdB > 0 && rmsdB <= 2)
                sf.pulsingView.pulseToScale(0.55f);
            if (rmsdB > 2 && rmsdB <= 4)
                sf.pulsingView.pulseToScale(0.6f);
            if (rmsdB > 4 && rmsdB <= 6)
                sf.pulsingView.pulseToScale(0.65f);
            if (rmsdB > 6 && rmsdB <= 7)
                sf.pulsingView.pulseToScale(0.7f);
            if (rmsdB > 7 && rmsdB <= 8)
                sf.pulsingView.pulseToScale(0.8f);
            if (rmsdB > 8 && rmsdB <= 9)
                sf.pulsingView.pulseToScale(0.9f);
            if (rmsdB > 9)
                sf.pulsingView.pulseToScale(1f);

            // A new PulseStartRunnable is posted after every level change.
            new Handler().post(new PulseStartRunnable(sf));
        }
    }

    @Override
    public final void onSuggestionAdd(int position) {
        String suggestion = webSearchSuggestions.suggestionAdapter.getSuggestion(position);
        suggestion = StringUtils.stripQuotes(suggestion);
        // The trailing space lets the user keep typing a new word. Setting the text runs
        // afterTextChanged, which restarts the 400 ms wait for the new query.
        this.searchBox.setText(suggestion + " ");

        this.searchBox.setSelection(this.searchBox.getText().length());
    }

    @Override
    public final void onItemAdd(int position) {
        if (this.searchHistoryFragment != null) {
            String historyItem = this.searchHistoryFragment.historyAdapter.getItemAt(position);
            historyItem = StringUtils.stripQuotes(historyItem);
            if (historyItem != null) {
                // Clearing first runs the empty-text path, which hides the suggestions, shows the
                // history and empties query. The second setText then restarts the timer for the
                // history item.
                this.searchBox.setText("");
                this.searchBox.setText(historyItem);
                this.searchBox.setSelection(this.searchBox.getText().length());
            }
        }
    }

    @Override
    public final void onItemRemove(int position) {
        if (this.searchHistoryFragment != null) {
            SearchHistoryFragment fragment = this.searchHistoryFragment;
            String historyItem = fragment.historyAdapter.getItemAt(position);
            if (historyItem != null) {
                new SearchHistoryDatabase(fragment.getActivity());
                // Deletes every row whose term equals the item, then removes it from the adapter
                // and posts a HistoryRefreshTask to the list.
                SearchHistoryDatabase.deleteRows(SearchHistoryStore.tableName,
                        SearchHistoryStore.termColumn + " = ?", new String[]{historyItem});
                fragment.historyAdapter.remove(historyItem);
                fragment.historyAdapter.notifyDataSetChanged();
                fragment.historyListView.post(new HistoryRefreshTask(fragment));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Only clicks in the web suggestion list start a search. Clicks from any other list still
        // reach the last three lines.
        if (parent.getId() == WebSearchSuggestionsFragment.getListViewId()
                && webSearchSuggestions.suggestionAdapter != null) {
            String clickedQuery = webSearchSuggestions.suggestionAdapter.getSuggestion(position);

            if (clickedQuery != null) {
                clickedQuery = StringUtils.stripQuotes(clickedQuery);

                // When offline, the method returns here, so the box keeps its text and the flags
                // are left unchanged.
                if (!AppPreferences.isOnline(this)) {
                    showNetworkError();
                    return;
                }
                // Unlike performSearch, this first-search path sets the flag and the tertiary
                // tracking id but logs no activation event.
                if (!AppPreferences.getPrefs(this).contains("com.seldedex.search.app.tracking.appattach.FIRST_SEARCH_PERFORMED")) {
                    AppPreferences.getPrefs(this).edit().putBoolean("com.seldedex.search.app.tracking.appattach.FIRST_SEARCH_PERFORMED", true).commit();
                    AppPreferences.getTrackingManager(this);
                    TrackingManager.setTrackingId(TrackingManager.tertiaryKey);
                }

                clickedQuery = StringUtils.stripQuotes(clickedQuery);
                boolean historyEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("pref_search_history", false);
                if (historyEnabled) {
                    SearchHistoryStore store = new SearchHistoryStore(
                            this);
                    store.saveSearchTerm(clickedQuery);
                }

                Map<String, String> st = new HashMap<String, String>();
                st.put("funnelStep", "SEARCH_TRIGGER");
                st.put("searchInputSource", "SUGGESTIONS_WEB");
                searchWidgetLogger.logEvent(this, EventType.SearchStep, st);
                Uri u = Uri.parse(FeatureConfig.getInstance().config.getPartnerConfig().getUrl()
                        + Uri.encode(clickedQuery));
                Intent intent = new Intent(this.getApplicationContext(),
                        SerpActivity.class);
                intent.putExtra("search_term", clickedQuery);
                intent.setData(u);
                startActivityForResult(intent, 110);
            }
        }
        // Setting the flag before clearing the box makes the empty-text path skip its second
        // showSearchHistory call.
        searchButtonPressed = true;
        this.searchBox.setText("");
        this.voiceInput = false;
    }

}
