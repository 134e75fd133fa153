// Stand-in for the crash-upload SDK's crash manager (called under shrunk names): keeps what it is given and uploads nothing.
package a.a.a;

import android.content.Context;

public class b {

    static String appId;
    static g listener;

    /** initialize */
    public static void a(Context context, String appIdentifier, g crashListener) {
        appId = appIdentifier;
        listener = crashListener;
    }

    /** execute: there is no crash service to send stored crashes to */
    public static void a(Context context, g crashListener) {
        listener = crashListener;
    }
}
