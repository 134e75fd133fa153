/*
 * Defines the Leanplum action "Update Action", whose Download URL and Checksum arguments default
 * to empty strings. When Leanplum fires it, the work is queued until an activity is active. It
 * then builds an AppUpdateResponse from the two arguments, starts an APK download against the
 * current activity and reports the update as accepted, using the context given at registration.
 */
package com.seldedex.android.support.vendor.leanplum.customtemplates;

import android.content.Context;

import com.seldedex.android.support.update.AppDownloadManager;
import com.seldedex.android.support.update.AppUpdateReportingUtils;
import com.seldedex.android.support.update.AppUpdateResponse;
import com.leanplum.ActionArgs;
import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.callbacks.ActionCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

public class UpdateAction {

    private static final String NAME = "Update Action";

    public static void register(final Context context) {

        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public boolean onResponse(final ActionContext actionContext) {
                // Deferring to an active activity matters because the download manager is built on
                // the current activity.
                LeanplumActivityHelper.queueActionUponActive(new VariablesChangedCallback() {
                    @Override
                    public void variablesChanged() {
                        //Start the download
                        AppUpdateResponse appUpdateResponse = new AppUpdateResponse(0, actionContext.stringNamed("Download URL"),
                                actionContext.stringNamed("Checksum"), 0L);
                        // The completion listener is empty, so a finished download triggers
                        // nothing here.
                        final AppDownloadManager.AppDownloadCompleteListener appDownloadCompleteListener = new AppDownloadManager.AppDownloadCompleteListener() {
                            @Override
                            public void appUpdateComplete() {}
                        };

                        new AppDownloadManager(LeanplumActivityHelper.getCurrentActivity(), null)
                                .startApkDownload(appDownloadCompleteListener, appUpdateResponse);
                        AppUpdateReportingUtils.getInstance().reportAppUpdateAccepted(context);
                    }
                });
                // Returns true at once, since the download happens later in the queued callback.
                return true;
            }
        };

        Leanplum.defineAction(
                NAME,
                Leanplum.ACTION_KIND_ACTION,
                new ActionArgs()
                        .with("Download URL", "")
                        .with("Checksum", ""),
                actionCallback
        );

    }
}
