// Stand-in for the crash-upload SDK's crash manager: keeps what it is given and uploads nothing.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    static String appId;
    static CrashManagerListener listener;

    public static void register(Context context, String appIdentifier, CrashManagerListener crashListener) {
        appId = appIdentifier;
        listener = crashListener;
    }

    /** there is no crash service to send stored crashes to */
    public static void execute(Context context, CrashManagerListener crashListener) {
        listener = crashListener;
    }
}
