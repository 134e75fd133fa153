/*
 * Defines the Leanplum message "Update Center Popup" and draws it as a card that prompts an app
 * update. register defines the action; when it fires, a one-time handler waits until variables are
 * ready and no downloads are pending, then queues the display for an active activity.
 * PopupDialogActionCallback builds options from the action context, shows the dialog and reports
 * that the update was prompted. createContainerView inflates the card, sizes it, fills its texts
 * and colors, and wires the buttons: accept starts an APK download and reports acceptance, while
 * dismiss reports deferral. Both buttons ignore taps once isClosing is set.
 */
package com.seldedex.android.support.vendor.leanplum.customtemplates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldedex.android.support.R;
import com.seldedex.android.support.update.AppDownloadManager;
import com.seldedex.android.support.update.AppUpdateReportingUtils;
import com.seldedex.android.support.update.AppUpdateResponse;
import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.callbacks.ActionCallback;
import com.leanplum.callbacks.VariablesChangedCallback;
import com.leanplum.utils.SizeUtil;

public class UpdateCenterPopupDialog extends BaseMessageDialog {

    private static final String NAME = "Update Center Popup";

    public UpdateCenterPopupDialog(final Activity activity, UpdateCenterPopupDialogOptions options) {
        super(activity, false, options, null);
        this.options = options;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected View createContainerView(final Activity activity, boolean fullscreen) {
        CardView container = (CardView) activity.getLayoutInflater().inflate(R.layout.update_layout, null);
        // Copied to a final local so the click listeners below can use it.
        final UpdateCenterPopupDialogOptions options = this.options;
        RelativeLayout.LayoutParams layoutParams;
        // Fullscreen fills the parent; otherwise the option size in dp is converted to px and
        // shrunk to the screen minus SizeUtil.dp20, keeping the aspect ratio.
        if (fullscreen) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            int width = SizeUtil.dpToPx(activity, options.getWidth());
            int height = SizeUtil.dpToPx(activity, options.getHeight());
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point windowDimensions = new Point();
            display.getSize(windowDimensions);
            int paddedWidth = windowDimensions.x - SizeUtil.dp20;
            int paddedHeight = windowDimensions.y - SizeUtil.dp20;
            double aspect = ((double) width) / height;
            // Each fit step applies only if the other scaled side also fits; if neither does, the
            // size stays as given. Example with 20 px padding: 400x300 on a 380x800 screen, padded
            // 360x780, aspect 1.333; 300 < 780 so width becomes 360 and height 270, and the height
            // step is skipped.
            if (width > paddedWidth && (int) (width / aspect) < paddedHeight) {
                width = paddedWidth;
                height = (int) (width / aspect);
            }
            if (height > paddedHeight && (int) (height * aspect) < paddedWidth) {
                height = paddedHeight;
                width = (int) (height * aspect);
            }
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        }
        // Centered in the parent in both modes.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.setLayoutParams(layoutParams);
        container.setCardBackgroundColor(options.getBackgroundColor());

        ImageView imageView = (ImageView) container.findViewById(R.id.page_image);
        imageView.setImageBitmap(options.getBackgroundImage());

        TextView title = (TextView) container.findViewById(R.id.page_title);
        title.setText(options.getTitle());
        title.setTextColor(options.getTitleColor());

        TextView subtitle = (TextView) container.findViewById(R.id.page_subtitle);
        subtitle.setText(options.getSubtitle());
        subtitle.setTextColor(options.getSubtitleColor());

        TextView messageText = (TextView) container.findViewById(R.id.page_message);
        messageText.setText(options.getMessageText());
        messageText.setTextColor(options.getMessageColor());
        // Lets long message text scroll inside the fixed-size card.
        messageText.setMovementMethod(new ScrollingMovementMethod());

        TextView acceptText = (TextView) container.findViewById(R.id.accept_btn);
        acceptText.setText(options.getAcceptButtonText());
        acceptText.setTextColor(options.getAcceptButtonTextColor());
        acceptText.setBackgroundColor(options.getAcceptButtonBackgroundColor());
        acceptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps once closing has begun, so the download cannot be started twice.
                if (!isClosing) {
                    options.accept();
                    cancel();
                    AppUpdateResponse appUpdateResponse = new AppUpdateResponse(0, options.getDownloadUrl(), options.getChecksum(), 0L);
                    final AppDownloadManager.AppDownloadCompleteListener appDownloadCompleteListener = new AppDownloadManager.AppDownloadCompleteListener() {
                        @Override
                        public void appUpdateComplete() {}
                    };

                    // The download uses Leanplum's current activity, while acceptance is reported
                    // with the dialog's own activity.
                    new AppDownloadManager(LeanplumActivityHelper.getCurrentActivity(), null)
                            .startApkDownload(appDownloadCompleteListener, appUpdateResponse);
                    AppUpdateReportingUtils.getInstance().reportAppUpdateAccepted(activity);
                }
            }
        });

        TextView dismissText = (TextView) container.findViewById(R.id.dismiss_btn);
        dismissText.setText(options.getDismissButtonText());
        dismissText.setTextColor(options.getDismissButtonTextColor());
        dismissText.setBackgroundColor(options.getDismissButtonBackgroundColor());
        dismissText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss only closes the dialog and reports the update as deferred; nothing is
                // downloaded.
                if (!isClosing) {
                    cancel();
                    AppUpdateReportingUtils.getInstance().reportAppUpdateDeferred(activity);
                }
            }
        });
        return container;
    }

    /**
     * Registers the update center popup action with Leanplum.
     * @param context
     */
    public static void register(final Context context) {
        // Declared as both a message and an action kind, with arguments built by
        // UpdateCenterPopupDialogOptions.toArgs.
        Leanplum.defineAction(
                NAME,
                Leanplum.ACTION_KIND_MESSAGE | Leanplum.ACTION_KIND_ACTION,
                  UpdateCenterPopupDialogOptions.toArgs(context),
                new ActionCallback() {
                    @Override
                    public boolean onResponse(final ActionContext actionContext) {
                        // The add-once handler fires a single time after variables are ready and
                        // no downloads are pending, then queues the display.
                        Leanplum.addOnceVariablesChangedAndNoDownloadsPendingHandler(new AddOnceVariablesChangedCallback(actionContext, context));
                        return true;
                    }
                }
        );
    }

    /**
     * First link of the chain: after variables are ready it waits until an activity is active
     * before showing anything.
     */
    static class AddOnceVariablesChangedCallback extends VariablesChangedCallback {
        private ActionContext actionContext;
        private Context context;

        public AddOnceVariablesChangedCallback(ActionContext actionContext, Context context) {
            this.actionContext = actionContext;
            this.context = context;
        }

        @Override
        public void variablesChanged() {
            LeanplumActivityHelper.queueActionUponActive(new PopupDialogActionCallback(actionContext, context));
        }
    }

    static class PopupDialogActionCallback extends VariablesChangedCallback {
        private ActionContext actionContext;
        private Context context;

        public PopupDialogActionCallback(ActionContext actionContext, Context context) {
            this.actionContext = actionContext;
            this.context = context;
        }
        @Override
        public void variablesChanged() {
            // Built on the activity that is current when the callback runs; the prompt is reported
            // with the registration context after show.
            UpdateCenterPopupDialog popupDialog = new UpdateCenterPopupDialog(LeanplumActivityHelper.getCurrentActivity(),
                    new UpdateCenterPopupDialogOptions(actionContext));
            popupDialog.show();
            AppUpdateReportingUtils.getInstance().reportAppUpdatePrompted(context);
        }
    };
}
