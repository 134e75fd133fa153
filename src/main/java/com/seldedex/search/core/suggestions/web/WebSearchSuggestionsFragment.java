/*
 * Fetches web search suggestions over HTTP and shows up to three of them. Each query change
 * submits a SuggestionFetchTask with a new request id to a single-thread executor, so requests run
 * one at a time, in order. The task downloads the JSON, parses the second array element into
 * strings, and hands them to a SuggestionsResultHandler. The handler shows them only if its id is
 * still the newest and a funnelId is set. onPause and reset cancel the newest task;
 * setSuggestionsHidden toggles the title and the list together.
 */
package com.seldedex.search.core.suggestions.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.tracking.AppErrorEvent;
import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;
import com.seldedex.search.core.settings2.AppPreferences;
import com.seldedex.search.core.settings2.FeatureConfig;
import com.seldedex.search.core.suggestions.SuggestionDataListener;
import com.seldedex.search.core.suggestions.SuggestionQueryListener;
import com.seldedex.search.core.suggestions.SuggestionSearchListener;
import com.seldedex.search.core.util.NetworkUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class WebSearchSuggestionsFragment extends Fragment
										 implements SuggestionQueryListener, SuggestionSearchListener {	
	
	private static final String TAG = WebSearchSuggestionsFragment.class.getSimpleName();
	
	private String suggestionUrl;
	
	private String query;
	
	/**
	 * Incremented for each query change. A handler whose id no longer equals this value drops its
	 * results.
	 */
	private int requestId = 0;
	
	private String funnelId;
	
	public WebSuggestionAdapter suggestionAdapter;
	
	public AnalyticsLogger searchLogger;
	
	public WebSuggestionAdapter.SuggestionAddCallback adapterCallback;
	
	public SuggestionDataListener suggestionCountListener;
	
	/**
	 * One worker thread, so a slow request delays the ones queued after it instead of racing them.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
		
	private TextView categoryTitleView;
	
	public ListView suggestionListView;
	
	/**
	 * Holds only the newest task; cancel calls reach just that one.
	 */
	private SuggestionFetchTask fetchTask;
		
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // The URL can still be null here; onQueryChanged tries to load it again before each
	        // fetch.
	        loadSuggestionUrl();
    }
	
	private void loadSuggestionUrl() {
		suggestionUrl = FeatureConfig.getInstance().config.getPartnerConfig().getSsGlobalUrl();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		
        View rootView = inflater.inflate(R.layout.fragment_web_suggestions, container, false);
        
        this.categoryTitleView = (TextView) rootView.findViewById(R.id.tv_web_category);
        this.suggestionListView = (ListView) rootView.findViewById(R.id.lv_web_suggestions);
        this.suggestionListView.setSelector(R.drawable.custom_listview_item_selector);
                       
        return rootView;
    }	
	
	@Override
    public void onPause() {
        super.onPause();
        
        if(fetchTask != null) {
            fetchTask.cancel(true);
        }
    }
	
	public static int getListViewId() {	
		return R.id.lv_web_suggestions;
	}
	
	@Override
	public final void onQueryChanged(String newSearch) {
	
		this.query = newSearch;
		
		// The lookup is retried on every query change until the config supplies a URL.
		if(suggestionUrl == null) {
			loadSuggestionUrl();
		}
		
		if(suggestionUrl != null) {
			// Every query change submits a new task, and fetchTask points only at the newest one. The
			// new request id makes the results of every earlier task stale.
			fetchTask = new SuggestionFetchTask(new SuggestionsResultHandler(++requestId), getActivity());
			fetchTask.executeOnExecutor(executor, new String[] {suggestionUrl, this.query});			
		} else {
			
				// Without a URL, an earlier task is cancelled and the list is emptied and hidden,
				// so no stale header remains.
				if(fetchTask != null) {
					//Cancel task
					fetchTask.cancel(true);
					
					//Clear list - set suggestions not visible - so header doesn't show until suggestion request is made again
					suggestionAdapter.clear();
					suggestionAdapter.notifyDataSetChanged();
					
					//Hide header and suggestions
					setSuggestionsHidden(true);
					
				}
		}
	}
	
	@Override
    public final void reset() {
		// An empty query also stops onPostExecute from reporting counts, because it requires query
		// length above zero.
		this.query = "";
		
		if(fetchTask != null) {
			// Only a task that is running is cancelled.
			if(fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
				fetchTask.cancel(true);		
			}
		}
	}
	
	@Override
	public final void onQuerySubmitted(String funnelId) {
		this.funnelId = funnelId;
	}
	
	@SuppressLint("NewApi")
	final class SuggestionFetchTask extends AsyncTask<String, Void, List<String>> {
		
			private List<String> suggestions = null;
			private SuggestionsResultListener callback = null;
			private String lastResponse = null;
			
			private WeakReference<Activity> activityRef;
			
			/**
			 * Starts with an empty list, so a cancelled, failed or empty fetch still returns an
			 * empty list rather than null.
			 */
			SuggestionFetchTask(SuggestionsResultListener callback, Activity activity) {		
				this.callback = callback;
				this.suggestions = new ArrayList<String>();
				activityRef = new WeakReference<Activity>(activity);
			}
			
			@Override
			protected final List<String> doInBackground(String... params) {				
				return fetchSuggestions(params);				
			}

			@Override
			protected final void onPostExecute(List<String> result) {
							
				super.onPostExecute(result);
								
				// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so a
				// cancelled fetch never reaches the handler.
				if(this.callback != null) {																																		
					callback.onResultsReady(result);					
				}
				
				// log search-suggestion results of web search
				if (suggestionCountListener != null
						&& query != null && query.length() > 0
						&& result != null) {
					// This count is sent for every finished task, even one the handler drops as
					// stale, and it uses the size before the cut to three.
					suggestionCountListener.onSectionResults("WEB_ID", result.size());
				}
			}
			
			@Override
		    protected final void onCancelled() {
		        super.onCancelled();		         
		    }

			private List<String> fetchSuggestions(String... params) {
				
				// params holds the base URL and the query in that order; both are required.
				if(params != null && params.length > 0) {
					
					String baseUrl = params[0];
					String query = params[1];
					
					// A task cancelled while waiting in the executor queue skips the network
					// request.
					if(isCancelled()) {						
						return suggestions;						
					} else {												
						// The encoded query is appended directly, so the base URL must end where
						// the query value begins: base "…q=" and query "a b" give "…q=a%20b".
						String url = baseUrl + Uri.encode(query);			
						HttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(url);				
						HttpResponse response;
						
						try {
							
							response = httpClient.execute(httpGet);
							
							HttpEntity entity = response.getEntity();			
							if (entity != null) {
								
								InputStream inputStream = entity.getContent();
								
								InputStreamReader isr = new InputStreamReader(inputStream);
								BufferedReader reader = new BufferedReader(isr);
								 
								StringBuilder sb = new StringBuilder();
								String line;
								 
								while ((line = reader.readLine()) != null) {
								    sb.append(line).append("\n");
								}
								
								lastResponse = sb.toString();
								
								suggestions = parseSuggestions(lastResponse);												
							}					
						} catch (IOException e) {
							// On a network error, suggestions keeps its earlier value, which is
							// the empty list from the constructor.
							e.printStackTrace();
							
							Activity activity = activityRef.get();
							if(activity != null) {
								AppErrorEvent errorEvent = new AppErrorEvent(activity,
																	    AppPreferences.getOsLocale(),
																	    e);
		
								searchLogger.logEvent(activity, EventType.Error, errorEvent.getMap());
							}
						} finally {
							// Closes the connection and with it the response stream.
							httpClient.getConnectionManager().shutdown();
						}
					}
				}
				
				return suggestions;			
			}

			/**
			 * Expects a two-element array whose second element holds the suggestions. For
			 * ["ca",["cat","car"]] it gives "cat" and "car", each entry whole and without quotes.
			 */
			private List<String> parseSuggestions(String result) {
				
				List<String> suggestions = new ArrayList<String>();			
				
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(result);
					// Any other shape, or invalid JSON, leaves the list empty.
					if(jsonArray.length() == 2) {
						JSONArray resultList = jsonArray.getJSONArray(1);
						for (int i = 0; i < resultList.length(); i++) {
							suggestions.add(resultList.getString(i));
						}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					
					Activity activity = activityRef.get();
					if(activity != null) {
						AppErrorEvent errorEvent = new AppErrorEvent(activity,
								    AppPreferences.getOsLocale(),
								    e);
	
						searchLogger.logEvent(activity, EventType.Error, errorEvent.getMap());
					}
					
				}
								
				return suggestions;
			}
    }
	
    public final class SuggestionsResultHandler implements SuggestionsResultListener {

		/**
		 * Exposes the outer fragment so the posted runnables can reach its views and adapter.
		 */
		final WebSearchSuggestionsFragment fragment = WebSearchSuggestionsFragment.this;

		private int requestId;

		public SuggestionsResultHandler(int requestId) {
			this.requestId = requestId;
		}

		@Override
		public final void onResultsReady(List<String> results) {

			Activity curActivity = getActivity();

			// Results from an older request, a detached fragment, or a time before any query
			// submit are ignored.
			if (curActivity != null
					&& requestId == WebSearchSuggestionsFragment.this.requestId
					&& funnelId != null) {

				if (results != null && !results.isEmpty()) {

					// The list is capped at three: five results show the first three, and two
					// results show both.
					if (results.size() >= 3) {
						suggestionAdapter = new WebSuggestionAdapter(curActivity, 
								R.layout.search_result_item, 
								results.subList(0, 3), funnelId);
					} else {
						suggestionAdapter = new WebSuggestionAdapter(curActivity, 
								R.layout.search_result_item, 
								results, funnelId);
					}
					
					suggestionAdapter.searchLogger = WebSearchSuggestionsFragment.this.searchLogger;
					suggestionAdapter.addCallback = adapterCallback;

					suggestionListView.setAdapter(suggestionAdapter);
					suggestionAdapter.notifyDataSetChanged();
					
					// The list is shown only while a network is available; otherwise it keeps its
					// previous visibility.
					if(NetworkUtils2.isNetworkAvailable(curActivity)) {
						categoryTitleView.post(new ShowSuggestionsRunnable(this));
						suggestionListView.post(new RefreshAdapterRunnable(this));
					}

				} else {
					// An empty or null result hides both the title and the list.
					setSuggestionsHidden(true);
				}
			}
		}		
	}
	
	/**
	 * Objects that wish to be notified when
	 * suggestions are ready should implement this
	 * interface so that they are notified 
	 * asynchronously when results are ready
	 */
	public interface SuggestionsResultListener {
		public void onResultsReady(List<String> results);
	}
	
	void setSuggestionsHidden(boolean hide) {
		// The title and list are always shown or hidden together.
		if(hide) {
			categoryTitleView.setVisibility(View.GONE);
			suggestionListView.setVisibility(View.GONE);
		} else {
			categoryTitleView.setVisibility(View.VISIBLE);
			suggestionListView.setVisibility(View.VISIBLE);
		}			
	}
	
}
