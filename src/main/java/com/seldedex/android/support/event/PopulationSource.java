/*
 * Labels where a populated search query came from; toString yields the short label, for example
 * SEARCH_HISTORY_ITEM prints "HISTORY_ITEM".
 */
package com.seldedex.android.support.event;

/**
 *Possible sources of search query population.
 */
public enum PopulationSource {
    SEARCH_WEB_SUGGESTION("WEB_SUGGESTION"),
    SEARCH_HISTORY_ITEM("HISTORY_ITEM");

    private String populationSource;

    PopulationSource(String s) {
        populationSource = s;
    }

    public final String toString() {
        return this.populationSource;
    }
}
