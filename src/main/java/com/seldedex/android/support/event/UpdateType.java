/*
 * Names changes to search history, theme and per-category settings; toString returns the label
 * each constant is given rather than its enum name.
 */
package com.seldedex.android.support.event;

public enum UpdateType {
    /**
     * Labels are written out per constant rather than derived from the name: most drop the SEARCH_
     * prefix, as in "ITEM_CLEARED", while SEARCH_HISTORY_CLEARED keeps its full name.
     */
    SEARCH_ITEM_CLEARED("ITEM_CLEARED"),
    SEARCH_HISTORY_CLEARED("SEARCH_HISTORY_CLEARED"),
    SEARCH_HISTORY_DISABLED("HISTORY_DISABLED"),
    SEARCH_HISTORY_ENABLED("HISTORY_ENABLED"),
    SEARCH_DARK_THEME("DARK_THEME"),
    SEARCH_LIGHT_THEME("LIGHT_THEME"),
    SEARCH_APPLICATIONS_OFF("APPLICATIONS_OFF"),
    SEARCH_CONTACTS_OFF("CONTACTS_OFF"),
    SEARCH_EVENTS_OFF("EVENTS_OFF"),
    SEARCH_MESSAGES_OFF("MESSAGES_OFF"),
    SEARCH_MUSIC_OFF("MUSIC_OFF"),
    SEARCH_VIDEO_OFF("VIDEO_OFF"),
    SEARCH_DOCUMENTS_OFF("DOCUMENTS_OFF"),
    SEARCH_APPLICATION_ON("APPLICATION_ON"),
    SEARCH_CONTACTS_ON("CONTACTS_ON"),
    SEARCH_EVENTS_ON("EVENTS_ON"),
    SEARCH_MESSAGES_ON("MESSAGES_ON"),
    SEARCH_MUSIC_ON("MUSIC_ON"),
    SEARCH_VIDEO_ON("VIDEO_ON"),
    SEARCH_DOCUMENTS_ON("DOCUMENTS_ON");

    private String updateType;

    UpdateType(String updateType) {
        this.updateType = updateType;
    }

    @Override
    public final String toString() {
        return this.updateType;
    }
}
