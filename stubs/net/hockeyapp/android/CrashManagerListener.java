// Stand-in for the crash-upload SDK's listener.
package net.hockeyapp.android;

public abstract class CrashManagerListener {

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
