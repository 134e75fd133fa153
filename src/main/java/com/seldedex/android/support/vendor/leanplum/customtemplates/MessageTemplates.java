package com.seldedex.android.support.vendor.leanplum.customtemplates;

import android.content.Context;

/**
 * Defines this library's message and action templates with Leanplum.
 */
public class MessageTemplates {

    public static void register(Context appContext) {
        UpdateAction.register(appContext);
        UpdateCenterPopupDialog.register(appContext);
    }
}
