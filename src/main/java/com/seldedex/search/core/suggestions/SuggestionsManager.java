/*
 * Hosts nine suggestion section fragments inside a scroll view and routes search events between
 * them and the owner of this fragment. onCreateView looks up each section fragment, makes this
 * object its result listener and lists all nine for query fan-out. onResume then rebuilds the
 * visible stack from SuggestionSettingsStore, with the web section first and the enabled sections
 * in stored order. Query changes, resets and submissions go from here to every section. Section
 * counts, web list clicks and web suggestion adds come back here and are forwarded to
 * dataListener, itemClickListener and webListener.
 */
package com.seldedex.search.core.suggestions;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;
import com.seldedex.search.core.suggestions.SuggestionSettingsStore.SuggestionItem;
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

import java.util.ArrayList;

public class SuggestionsManager extends Fragment implements AdapterView.OnItemClickListener, SuggestionDataListener, SuggestionQueryListener,
  SuggestionSearchListener, WebSuggestionAdapter.SuggestionAddCallback {
  /**
   * Handed to the settings store singleton in onResume; because that store keeps the logger it was
   * first created with, this must be set before the store is first created.
   */
  public static AnalyticsLogger eventTracker;
  private static final String TAG = SuggestionsManager.class.getSimpleName();
  private ArrayList<SuggestionQueryListener> queryListeners = new ArrayList<>();
  private ArrayList<SuggestionSearchListener> searchListeners = new ArrayList<>();
  private ViewGroup container = null;
  public WebSearchSuggestionsFragment webFragment = null;
  public ContactSuggestionFragment contactsFragment = null;
  public DocumentSuggestionFragment documentsFragment = null;
  public CalendarSuggestionFragment calendarFragment = null;
  private ImageSuggestionFragment imagesFragment = null;
  public ApplicationSuggestionFragment appsFragment = null;
  public VideoSuggestionFragment videosFragment = null;
  public MusicSuggestionFragment musicFragment = null;
  private MessageSuggestionFragment messagesFragment = null;
  public SuggestionDataListener dataListener = null;
  public AdapterView.OnItemClickListener itemClickListener = null;
  public WebSuggestionAdapter.SuggestionAddCallback webListener = null;
  private ScrollView scrollView = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_suggestion_manager, container, false);
    scrollView = (ScrollView) view.findViewById(R.id.scrollview);
    // A separate layout inflated without a parent; it is filled and attached to the scroll view in
    // onResume, not here.
    this.container = (LinearLayout) inflater.inflate(R.layout.suggestions_layout, null);

    // The fragments are looked up by ID rather than created, so the layout must declare each of
    // them; a missing one returns null and the following field assignment throws.
    this.webFragment = (WebSearchSuggestionsFragment) this.findFragment(R.id.web_fragment);
    this.webFragment.suggestionCountListener = this;
    // If the web list does not exist yet at this point, its clicks are not routed here.
    if (this.webFragment.suggestionListView != null) {
      this.webFragment.suggestionListView.setOnItemClickListener(this);
    }
    this.webFragment.adapterCallback = this;
    this.contactsFragment = (ContactSuggestionFragment)this.findFragment(R.id.contacts_fragment);
    this.contactsFragment.resultsListener = this;
    this.documentsFragment = (DocumentSuggestionFragment) this.findFragment(R.id.documents_fragment);
    this.documentsFragment.listener = this;
    this.calendarFragment = (CalendarSuggestionFragment)this.findFragment(R.id.calendar_fragment);
    this.calendarFragment.resultsListener = this;
    this.imagesFragment = (ImageSuggestionFragment) this
        .findFragment( R.id.images_fragment);
    this.imagesFragment.listener = this;
    this.appsFragment = (ApplicationSuggestionFragment) this
        .findFragment( R.id.apps_fragment);
    this.appsFragment.resultsListener = this;
    this.videosFragment = (VideoSuggestionFragment) this
        .findFragment( R.id.videos_fragment);
    this.videosFragment.suggestionCountListener = this;
    this.musicFragment = (MusicSuggestionFragment) this
        .findFragment( R.id.music_fragment);
    this.musicFragment.resultListener = this;

    this.messagesFragment = (MessageSuggestionFragment) this
        .findFragment( R.id.messages_fragment);
    this.messagesFragment.resultListener = this;

    // Listeners receive onQueryChanged and reset in this order. A recreated view lists them anew.
    queryListeners.clear();
    searchListeners.clear();
    queryListeners
        .add(this.webFragment);
    queryListeners
        .add(this.contactsFragment);
    queryListeners
        .add(this.documentsFragment);
    queryListeners
        .add(this.calendarFragment);
    queryListeners
        .add(this.imagesFragment);
    queryListeners.add(this.appsFragment);
    queryListeners
        .add(this.videosFragment);
    queryListeners.add(this.musicFragment);
    queryListeners
        .add(this.messagesFragment);

    // As with the query list, every section is registered regardless of its enabled setting, so
    // hidden sections still receive submissions.
    searchListeners
        .add(this.webFragment);
    searchListeners
        .add(this.contactsFragment);
    searchListeners
        .add(this.documentsFragment);
    searchListeners
        .add(this.calendarFragment);
    searchListeners
        .add(this.imagesFragment);
    searchListeners.add(this.appsFragment);
    searchListeners
        .add(this.videosFragment);
    searchListeners.add(this.musicFragment);
    searchListeners
        .add(this.messagesFragment);

    return view;
  }

  /**
   * Up to KitKat the section fragments are looked up in the activity's fragment manager, and on
   * later versions in this fragment's child manager, so the nested fragments must live in
   * whichever manager the running version uses.
   */
  private Fragment findFragment(int id) {
    Fragment fragment = null;
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      fragment = this.getActivity().getFragmentManager().findFragmentById(id);
    } else {
      fragment = this.getChildFragmentManager().findFragmentById(id);
    }
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloading here picks up toggles and reordering saved on the settings screen since the last
    // resume.
    ArrayList<SuggestionItem> settings = SuggestionSettingsStore
        .getInstance(getActivity().getApplicationContext(), eventTracker)
        .loadSettings();

    // Both clears are needed: a ScrollView holds at most one direct child, and a fragment view
    // that still has a parent cannot be added again.
    scrollView.removeAllViews();
    this.container.removeAllViews();
    // The web section always comes first and is shown even when no other section is enabled.
    this.container.addView(this.webFragment.getView());


      // Each item matches at most one key test, so the list order fixes the view order; for
      // example, CONTACTS 0 enabled, APPS 1 disabled and EVENTS 2 enabled give web, contacts,
      // calendar.
      for (SuggestionItem obj : settings) {

        if (obj.key.equals("APPS_ID") && obj.enabled) {
          this.container.addView(this.appsFragment.getView());
        }
        if (obj.key.equals("CONTACTS_ID")&& obj.enabled) {
          this.container.addView(this.contactsFragment.getView());
        }
        if (obj.key.equals("EVENTS_ID") && obj.enabled) {
          this.container.addView(this.calendarFragment.getView());
        }
        if (obj.key.equals("MESSAGES_ID") && obj.enabled) {
          this.container.addView(this.messagesFragment.getView());
        }
        if (obj.key.equals("MUSIC_ID") && obj.enabled) {
          this.container.addView(this.musicFragment.getView());

        }
        if (obj.key.equals("IMAGES_ID") && obj.enabled) {
          this.container.addView(this.imagesFragment.getView());
        }
        if (obj.key.equals("VIDEOS_ID") && obj.enabled) {
          this.container.addView(this.videosFragment.getView());
        }
        if (obj.key.equals("DOCS_ID") && obj.enabled) {
          this.container.addView(this.documentsFragment.getView());
        }
      }

    scrollView.addView(this.container);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public final void onSectionResults(String sectionID, int numberOfResults) {
    // Section counts are dropped while no dataListener is set.
    if (this.dataListener != null) {
      this.dataListener.onSectionResults(sectionID, numberOfResults);
    }
  }

  @Override
  public final void onQueryChanged(String constraint) {
    // A null query is ignored, while an empty string is still passed to every section.
    if (constraint != null) {
      for (SuggestionQueryListener l : queryListeners) {
        l.onQueryChanged(constraint);
      }
    }
  }

  @Override
  public final void reset() {
    for (SuggestionQueryListener l : queryListeners) {
      l.reset();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // itemClickListener must be set before the web list receives a click, since it is called
    // without a check.
    this.itemClickListener.onItemClick(parent, view, position, id);
  }

  @Override
  public final void onSuggestionAdd(int position) {
    // webListener must be set before the web adapter reports an add, since it is called without a
    // check.
    this.webListener.onSuggestionAdd(position);
  }

  @Override
  public final void onQuerySubmitted(String text) {
    // Unlike onQueryChanged, this passes a null text on to every section.
    for (SuggestionSearchListener l : searchListeners) {
      l.onQuerySubmitted(text);
    }
  }
}
