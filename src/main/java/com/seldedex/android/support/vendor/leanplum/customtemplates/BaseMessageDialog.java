/*
 * Base for message dialogs: the constructor puts the subclass's view in a full-size root layout
 * under a translucent, title-less theme, and cancel acts once.
 */
package com.seldedex.android.support.vendor.leanplum.customtemplates;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.leanplum.utils.SizeUtil;

/**
 * A message shown over the current activity: the view of {@link #createContainerView} in a
 * RelativeLayout that fills the screen.
 */
public abstract class BaseMessageDialog extends Dialog {

    protected UpdateCenterPopupDialogOptions options;
    protected boolean isClosing = false;

    protected BaseMessageDialog(Activity activity, boolean fullscreen, UpdateCenterPopupDialogOptions options,
                                Object webOptions) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.options = options;
        SizeUtil.init(activity);
        RelativeLayout root = new RelativeLayout(activity);
        // This runs inside this constructor: options is already set, but the subclass's own field
        // initializers have not run yet.
        root.addView(createContainerView(activity, fullscreen));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract View createContainerView(Activity activity, boolean fullscreen);

    @Override
    public void cancel() {
        // Only the first cancel reaches Dialog.cancel; later calls do nothing while isClosing
        // stays true.
        if (!isClosing) {
            isClosing = true;
            super.cancel();
        }
    }
}
