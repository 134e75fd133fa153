/*
 * Names the kinds of analytics events the library reports. Each constant carries a label string,
 * and toString returns that label instead of the default enum name. In every constant shown the
 * label equals the constant's own name, so both give the same text.
 */
package com.seldedex.android.support.event;

public enum EventType {
    ApplicationInstall("ApplicationInstall"),
    ApplicationUpdate("ApplicationUpdate"),
    InstallReferrerReceived("InstallReferrerReceived"),
    WidgetPicked("WidgetPicked"),
    WidgetDeleted("WidgetDeleted"),
    WidgetResized("WidgetResized"),
    SearchStep("SearchStep"),
    SearchBoxPopulated("SearchBoxPopulated"),
    SearchHistoryUpdate("SearchHistoryUpdate"),
    SettingsUpdate("SettingsUpdate"),
    DocView("DocView"),
    ApplicationRating("ApplicationRating"),
    Error("Error"),
    ApplicationActivation("ApplicationActivation"),
    DefaultApplicationUpdate("DefaultApplicationUpdate"),
    DefaultSearchUpdate("DefaultSearchUpdate"),
    WidgetUpdate("WidgetUpdate"),
    ShortcutUpdate("ShortcutUpdate"),
    Heartbeat("Heartbeat"),
    ApplicationUpdateStep("ApplicationUpdateStep"),
    ApplicationSession("ApplicationSession"),
    ScreenView("ScreenView"),

    TransactionTiming("TransactionTiming"),

    SessionTabUsage("SessionTabUsage"),

    CardTapped("CardTapped"),
    CardImpression("CardImpression"),
    CardResized("CardResized"),
    CardDeleted("CardDeleted"),
    CardPicked("CardPicked");

    private String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Marked final so no constant body can override it and change the reported label.
     */
    @Override
    public final String toString() {
        return this.eventName;
    }
}
