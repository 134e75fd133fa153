/*
 * Checks that the launcher path from LaunchApp.launch() ends on the search screen with its
 * auto-suggest box and settings button shown and no history rows.
 */
package com.seldedex.search.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.seldedex.search.core.views.SearchAutoSuggestBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LaunchTest {

    @Test
    public void theLauncherOpensTheSearchScreenWithItsBoxSettingsButtonAndEmptyHistory() {
        SearchActivity2 search = LaunchApp.launch();

        View box = search.findViewById(R.id.clearable_search_box);
        assertTrue(box instanceof SearchAutoSuggestBox);
        assertTrue(box.isShown());
        assertTrue(search.findViewById(R.id.settings_overflow_btn).isShown());
        ListView history = (ListView) search.findViewById(R.id.listview_search_history);
        // A null adapter counts as no rows; otherwise footer views are subtracted, because the
        // ListView's wrapped adapter counts footers as items.
        assertEquals(0, history.getAdapter() == null ? 0 : history.getAdapter().getCount() - history.getFooterViewsCount());
    }
}
