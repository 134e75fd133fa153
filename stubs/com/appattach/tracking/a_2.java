// Stand-in for the attribution SDK (called under shrunk names): an SDK with no attribution, so no tracker id and no referrer.
package com.appattach.tracking;

import android.content.Context;

public class a_2 {

    /** SDK version */
    public static String a = "0";
    /** event names */
    public static String b = "Installed";
    public static String c = "Launched";
    public static String d = "Activated";

    static boolean debug;

    /** init */
    public static void a(Context context) {
    }

    /** debug */
    public static void a(boolean on) {
        debug = on;
    }

    /** log an event: nothing to send it to */
    public static void a(String event) {
    }

    /** referrer */
    public static String a() {
        return null;
    }

    /** tracker id */
    public static String b() {
        return null;
    }
}
