// Stand-in for the crash-upload SDK's listener (called under shrunk names).
package a.a.a;

public class g {

    public String getDescription() {
        return null;
    }

    public String getUserID() {
        return null;
    }

    public String getContact() {
        return null;
    }

    public boolean shouldAutoUploadCrashes() {
        return false;
    }

    public void onCrashesSent() {
    }

    public void onCrashesNotSent() {
    }
}
