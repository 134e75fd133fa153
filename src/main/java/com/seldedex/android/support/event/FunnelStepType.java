package com.seldedex.android.support.event;

/**
 * toString returns each string exactly as given, so the mixed case of WidgetInstalled and the
 * upper-case steps is what gets emitted.
 */
public enum FunnelStepType {
    WidgetInstalled("WidgetInstalled"),

    VIEW("VIEW"),
    UPDATE_NOW("UPDATE_NOW"),
    SEARCH_TRIGGER("SEARCH_TRIGGER"),//The search flow was initiated.. This could be either voice input or the user tapping on the search text input.
    SEARCH_LAUNCH("SEARCH_LAUNCH"),
    REMIND_ME_LATER("REMIND_ME_LATER"),
    RATE_NOW("RATE_NOW"),
    NO_THANKS("NO_THANKS"),
    MAYBE_LATER("MAYBE_LATER"), //user picked maybe later on rate app dialog
    DISPLAYED("DISPLAYED"),
    ANDROID_HOME("ANDROID_HOME"),
    ANDROID_BACK("ANDROID_BACK"),
    PROMPT("PROMPT"),
    ACCEPT("ACCEPT"),
    DEFER("DEFER"),
    COMPLETE("COMPLETE");

    private String funnelstep;

    FunnelStepType(String funnelstep) {
        this.funnelstep = funnelstep;
    }

    @Override
    public final String toString() {
        return this.funnelstep;
    }
}
