/*
 * Lists how a search was entered: by voice, keyboard, history or a suggestion category. Each
 * constant has the label that toString returns.
 */
package com.seldedex.android.support.event;

public enum SearchInputSource {
    /**
     * Labels drop the SEARCH_ prefix, so SEARCH_SUGGESTIONS_WEB prints "SUGGESTIONS_WEB".
     */
    SEARCH_VOICE("VOICE"),
    SEARCH_KEYBOARD("KEYBOARD"),
    SEARCH_HISTORY("HISTORY"),
    SEARCH_SUGGESTIONS_WEB("SUGGESTIONS_WEB"),
    SEARCH_SUGGESTIONS_CONTACTS("SUGGESTIONS_CONTACTS"),
    SEARCH_SUGGESTIONS_APPS("SUGGESTIONS_APPS"),
    SEARCH_SUGGESTIONS_DOCUMENTS("SUGGESTIONS_DOCUMENTS"),
    SEARCH_SUGGESTIONS_IMAGES("SUGGESTIONS_IMAGES"),
    SEARCH_SUGGESTIONS_MESSAGES("SUGGESTIONS_MESSAGES"),
    SEARCH_SUGGESTIONS_MUSIC("SUGGESTIONS_MUSIC"),
    SEARCH_SUGGESTIONS_VIDEOS("SUGGESTIONS_VIDEOS"),
    SEARCH_SUGGESTIONS_EVENTS("SUGGESTIONS_EVENTS");

    private String searchInputSource;

    SearchInputSource(String s) {
        searchInputSource = s;
    }

    public final String toString() {
        return this.searchInputSource;
    }
}
