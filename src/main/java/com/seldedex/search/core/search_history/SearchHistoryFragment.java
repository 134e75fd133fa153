/*
 * Builds the search-history screen: a banner card, a list of the three most recent search terms,
 * and a "clear history" footer row. Terms come from SearchHistoryDatabase.queryStrings into
 * historyItems. The adapter shares that list, so refreshHistory reloads it in place and notifies
 * the adapter. footerAdded and the list's footer count track whether the clear row is attached.
 * The static eventTracker is handed to every adapter and read by the clear listeners, so it has to
 * be set before the view is created or anything is tapped.
 */
package com.seldedex.search.core.search_history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.seldedex.android.support.PartnerConfig;
import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;
import com.seldedex.search.core.settings2.FeatureConfig;
import com.seldedex.search.core.util.ListViewHelper;
import com.seldedex.search.core.util.NetworkUtils2;
import com.seldedex.search.core.util.RequestManager;

import java.util.ArrayList;

public class SearchHistoryFragment extends Fragment {

	public static AnalyticsLogger eventTracker;
	
	public ListView historyListView;
	public SearchHistoryAdapter historyAdapter;

	
	private boolean bannerShown = false;
	
	ViewGroup  bannerLayout;
	View bannerDivider;
	private NetworkImageView bannerImageView;
	private RequestQueue imageRequestQueue;

	static final String TAG = SearchHistoryFragment.class.getSimpleName();
	
	private ArrayList<String> historyItems;
	
	boolean footerAdded = false;
	View clearFooterView;
	
	/* 
	 * funnelId - Funnel id used for event tracking
	 */
	private static  String funnelId;
	
	@Override 
    public void onAttach(Activity activity) { 
        super.onAttach(activity); 
    } 

    @Override 
    public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState);
    } 
    
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        View view = inflater.inflate(R.layout.fragment_search_history, container, false); 
        historyListView = (ListView) view.findViewById(R.id.listview_search_history);
        
        // dpToPx turns this into pixels for the banner padding. For example, at density 2.0 the 3
        // dp becomes 6 px on each side.
        int paddingInDIP = 3;
        historyListView.setSelector(R.drawable.custom_listview_item_selector);
        
        bannerLayout = (ViewGroup) view.findViewById(R.id.nexian_banner_layout);
       
        int paddingInPX = dpToPx(paddingInDIP);

        final FeatureConfig featureConfig = FeatureConfig.getInstance();
        featureConfig.shouldUseAdCard();
		bannerShown = true;
		bannerDivider = bannerLayout.findViewById(R.id.nexus_divider);
		bannerImageView = (NetworkImageView) bannerLayout.findViewById(R.id.nexian_content);
        
        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bannerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_background));
		} else{
			bannerLayout.setBackground(getResources().getDrawable(R.drawable.card_background));
		}
        
        bannerLayout.setPadding(paddingInPX, paddingInPX, paddingInPX, paddingInPX);
        
		// The banner gets a fixed height of 315 dp, which is 945 px at density 3.0. requestLayout
		// makes the new height take effect.
		ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
		((ViewGroup.MarginLayoutParams) params).height = dpToPx(315);
		bannerLayout.requestLayout();
		
       
        final Activity currentActivity = this.getActivity();
        final FeatureConfig config = FeatureConfig.getInstance();
        config.shouldUseAdCard();

    	// Offline, the banner and its divider are removed from layout. Online without partner
    	// banner support, they stay gone as the layout starts them.
    	if(!NetworkUtils2.isOnline(currentActivity))
    	{
    		bannerLayout.setVisibility(View.GONE);
			bannerDivider.setVisibility(View.GONE);
    	}
    	else
    	{
			PartnerConfig partnerConfig = config.config.getPartnerConfig();
			if (partnerConfig.isFeatureBannerSupported()) 
			{
				// While the banner is shown, the soft keyboard is kept hidden when this window
				// gets focus.
				currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				String featureBannerUrl = partnerConfig.getFeatureBannerUrl();
				String featureBannerOnClickUrl = partnerConfig.getFeatureBannerOnClickUrl();
				
				StringBuilder sb = new StringBuilder("=> ");
				sb.append("featureBannerUrl: ").append(featureBannerUrl);
				sb.append(" featureBannerOnClickUrl: ").append(featureBannerOnClickUrl);
				
				// The request queue is fetched once and reused if the view is created again.
				if (imageRequestQueue == null) {
					imageRequestQueue = RequestManager.getInstance(currentActivity).getRequestQueue();
				}
				
				// Each creation builds a new loader with its own memory cache of up to 10 bitmaps.
				ImageLoader imageLoader = new ImageLoader(imageRequestQueue, new BitmapMemoryCache(this));
				
				bannerImageView.setImageUrl(featureBannerUrl, imageLoader);
				
				bannerImageView.setOnClickListener(new NexianBannerClickListener(this, currentActivity, featureBannerOnClickUrl));
				
				// The same loader and URL feed both the image view and BannerImageListener.
				imageLoader.get(featureBannerUrl, new BannerImageListener(this));
			}
    	}
		
		// The footer row reuses the search result item layout with both icons hidden and the title
		// recoloured to read as a clear-history action.
		final View clearSearchHistoryItem = (LayoutInflater.from(getActivity())).inflate(R.layout.search_result_item, null);
		final ImageView listViewItemIcon= (ImageView) clearSearchHistoryItem.findViewById(R.id.iv_search_result_listitem_icon);
		listViewItemIcon.setVisibility(View.GONE);
		
		clearSearchHistoryItem.findViewById(R.id.search_result_listitem_type_icon).setVisibility(View.GONE);
	
		final TextView searchResultListItemTitle = (TextView) clearSearchHistoryItem.findViewById(R.id.tv_search_result_title);
		searchResultListItemTitle.setTextColor(this.getResources().getColor(R.color.clear_history));
		searchResultListItemTitle.setText(R.string.clear_history);
			
		// Show "Clear History" link at the end of list
		clearSearchHistoryItem.findViewById(R.id.search_result_listitem_type_icon).setVisibility(View.GONE);
		// updateClearFooter(true) later replaces this listener with ClearFooterClickListener, and
		// both of them clear the table and remove this row.
		clearSearchHistoryItem.setOnClickListener(new ClearHistoryClickListener(this, clearSearchHistoryItem));
		clearFooterView = clearSearchHistoryItem;
		
        new SearchHistoryDatabase(getActivity());
		// Loads at most 3 terms, newest first, ordered by the parsed date_time.
		historyItems = SearchHistoryDatabase.queryStrings("SELECT search_txt FROM search_history order by datetime(date_time) DESC LIMIT 3");
		// SearchHistoryItemClickListener appends the encoded term to this URL when a row is
		// tapped.
		String searchUrl = featureConfig.config.getPartnerConfig().getUrl();
		
		historyAdapter = new SearchHistoryAdapter(getActivity(), R.layout.search_history_item, historyItems, funnelId, searchUrl, eventTracker);
		historyAdapter.notifyDataSetChanged();
		
		// The footer is attached only when there are terms and it is not attached already, so it
		// is never added twice.
		if (historyAdapter == null || historyAdapter.isEmpty()) {
			updateClearFooter(false);
		} else if (!footerAdded) {
			updateClearFooter(true);
		}
		
		// The footer is added before the adapter is set, because older ListView versions accept a
		// footer only before setAdapter.
		historyListView.setAdapter(historyAdapter);
		
        return view; 
    } 
    
	/*
	 * Shows or hides the clear search history footer item 
	 */
	private void updateClearFooter(boolean show) {
		// Adding installs ClearFooterClickListener and sizes the list to its rows. Removing sets
		// the flag back so the footer can be added again later, and collapses the list.
		if (show) {
			clearFooterView.setOnClickListener(new ClearFooterClickListener(this));
			
			historyListView.addFooterView(clearFooterView);
			footerAdded = true;
			ListViewHelper.fitListViewToContent(historyListView);
		} else {
			historyListView.removeFooterView(clearFooterView);
			footerAdded = false;
			ListViewHelper.collapseListView(historyListView);
		}
	}
	
	/*
	 * Refreshes the History list with top 3 recent history items
	 */
	public final void refreshHistory() {
        
		// The list is cleared and filled in place, because the adapter holds this same list
		// object.
		this.historyItems.clear();
		
		new SearchHistoryDatabase(getActivity());
		this.historyItems.addAll(SearchHistoryDatabase.queryStrings("SELECT search_txt FROM search_history order by datetime(date_time) DESC LIMIT 3"));
		
		// The real footer count is checked, not footerAdded, so the clear row is attached at most
		// once. A footer added here keeps whatever click listener it already has.
		if (historyAdapter.getCount() > 0 
			&& this.historyListView.getFooterViewsCount() == 0
			&& this.clearFooterView != null) {
			historyListView.addFooterView(this.clearFooterView);
			footerAdded = true;
		}
		
		if (historyAdapter.getCount() == 0
			&& this.historyListView.getFooterViewsCount() == 1) {
			historyListView.removeFooterView(this.clearFooterView);
			footerAdded = false;
		}
		
		historyAdapter.notifyDataSetChanged();
		
		// Setting the adapter again after a footer change lets ListView wrap it with the current
		// footers.
		historyListView.setAdapter(historyAdapter);
		
		// The list is sized to its rows when it has terms and collapsed when it is empty.
		if(! historyAdapter.isEmpty())
		{
			ListViewHelper.fitListViewToContent(historyListView);
		}
		else
		{
			ListViewHelper.collapseListView(historyListView);
		}

		historyListView.requestLayout();
	}
	
	/*
	 * Shows an alert about the missing internet connection with retry and cancel buttons
	 */
	static void showConnectionErrorDialog(SearchHistoryFragment fragment, Activity activity) {
		// The dialog is built with the Holo dialog theme. Retry goes to EnterKeyDialogListener and
		// Cancel goes to FragmentCancelDialogListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				activity, android.R.style.Theme_Holo_Dialog));

		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(fragment.getResources().getString(R.string.msg_internet_connection_error_alert));
		
		builder.setMessage(fragment.getResources().getString(R.string.msg_internet_connection_error))
		.setPositiveButton(fragment.getResources().getString(R.string.retry), new EnterKeyDialogListener(fragment, activity))
		.setNegativeButton(fragment.getResources().getString(R.string.cancel), new FragmentCancelDialogListener(fragment));

		AlertDialog dialog = builder.create();
		// A touch outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    // Multiplies by the display density and truncates toward zero. For example, 315 dp at
	    // density 1.5 gives 472.5, stored as 472 px.
	    return (int) (dp * (displayMetrics.density));
	}
}
