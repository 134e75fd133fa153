/*
 * Declares the arguments of one message template and reads them back. toArgs gives each name its
 * default, and an instance wraps the ActionContext of a shown message to turn each argument into a
 * typed value. Texts come back as stored; colors, width and height come back as ints through
 * intNamed; the background image is loaded from a file path; accept runs the accept action. The
 * getters read the context on every call, so nothing is cached.
 */
package com.seldedex.android.support.vendor.leanplum.customtemplates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.leanplum.ActionArgs;
import com.leanplum.ActionContext;

/**
 * The arguments of the "Update Center Popup" message, as defined by {@link #toArgs(Context)}.
 */
public class UpdateCenterPopupDialogOptions {

    /**
     * Names shared by toArgs and the getters; changing one in a single place makes its getter ask
     * for a name that toArgs did not define.
     */
    private static final String TITLE_TEXT = "Title.Text";
    private static final String TITLE_COLOR = "Title.Color";
    private static final String SUBTITLE_TEXT = "Subtitle.Text";
    private static final String SUBTITLE_COLOR = "Subtitle.Color";
    private static final String MESSAGE_TEXT = "Message.Text";
    private static final String MESSAGE_COLOR = "Message.Color";
    private static final String BACKGROUND_IMAGE = "Background image";
    private static final String BACKGROUND_COLOR = "Background color";
    private static final String ACCEPT_TEXT = "Accept button.Text";
    private static final String ACCEPT_TEXT_COLOR = "Accept button.Text color";
    private static final String ACCEPT_BACKGROUND_COLOR = "Accept button.Background color";
    private static final String DISMISS_TEXT = "Dismiss button.Text";
    private static final String DISMISS_TEXT_COLOR = "Dismiss button.Text color";
    private static final String DISMISS_BACKGROUND_COLOR = "Dismiss button.Background color";
    private static final String ACCEPT_ACTION = "Accept action";
    private static final String WIDTH = "Layout.Width";
    private static final String HEIGHT = "Layout.Height";
    private static final String DOWNLOAD_URL = "Download URL";
    private static final String CHECKSUM = "Checksum";

    /**
     * The context of the one message these options belong to.
     */
    private final ActionContext context;

    public UpdateCenterPopupDialogOptions(ActionContext context) {
        this.context = context;
    }

    /**
     * Defaults: the title is the app's label from the package manager, width and height are 300
     * and 400, and the accept background Color.rgb(0, 121, 107) is the opaque int 0xFF00796B. An
     * empty image path means no image.
     */
    public static ActionArgs toArgs(Context context) {
        return new ActionArgs()
                .with(TITLE_TEXT, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .with(TITLE_COLOR, Color.BLACK)
                .with(SUBTITLE_TEXT, "")
                .with(SUBTITLE_COLOR, Color.DKGRAY)
                .with(MESSAGE_TEXT, "")
                .with(MESSAGE_COLOR, Color.DKGRAY)
                .with(BACKGROUND_IMAGE, "")
                .with(BACKGROUND_COLOR, Color.WHITE)
                .with(ACCEPT_TEXT, "Update")
                .with(ACCEPT_TEXT_COLOR, Color.WHITE)
                .with(ACCEPT_BACKGROUND_COLOR, Color.rgb(0, 121, 107))
                .with(DISMISS_TEXT, "Later")
                .with(DISMISS_TEXT_COLOR, Color.DKGRAY)
                .with(DISMISS_BACKGROUND_COLOR, Color.WHITE)
                .with(ACCEPT_ACTION, "")
                .with(WIDTH, 300)
                .with(HEIGHT, 400)
                .with(DOWNLOAD_URL, "")
                .with(CHECKSUM, "");
    }

    /**
     * The argument is read as a Number and truncated: 300.0 gives 300, 299.9 gives 299.
     */
    private int intNamed(String name) {
        return context.numberNamed(name).intValue();
    }

    public int getWidth() {
        return intNamed(WIDTH);
    }

    public int getHeight() {
        return intNamed(HEIGHT);
    }

    public int getBackgroundColor() {
        return intNamed(BACKGROUND_COLOR);
    }

    /**
     * @return the image in the file that the argument names, or null without one
     */
    public Bitmap getBackgroundImage() {
        String path = context.stringNamed(BACKGROUND_IMAGE);
        // The default empty path gives null without touching the disk; otherwise decodeFile also
        // returns null when the file is missing or not an image.
        return path == null || path.isEmpty() ? null : BitmapFactory.decodeFile(path);
    }

    public String getTitle() {
        return context.stringNamed(TITLE_TEXT);
    }

    public int getTitleColor() {
        return intNamed(TITLE_COLOR);
    }

    public String getSubtitle() {
        return context.stringNamed(SUBTITLE_TEXT);
    }

    public int getSubtitleColor() {
        return intNamed(SUBTITLE_COLOR);
    }

    public String getMessageText() {
        return context.stringNamed(MESSAGE_TEXT);
    }

    public int getMessageColor() {
        return intNamed(MESSAGE_COLOR);
    }

    public String getAcceptButtonText() {
        return context.stringNamed(ACCEPT_TEXT);
    }

    public int getAcceptButtonTextColor() {
        return intNamed(ACCEPT_TEXT_COLOR);
    }

    public int getAcceptButtonBackgroundColor() {
        return intNamed(ACCEPT_BACKGROUND_COLOR);
    }

    public String getDismissButtonText() {
        return context.stringNamed(DISMISS_TEXT);
    }

    public int getDismissButtonTextColor() {
        return intNamed(DISMISS_TEXT_COLOR);
    }

    public int getDismissButtonBackgroundColor() {
        return intNamed(DISMISS_BACKGROUND_COLOR);
    }

    /**
     * Download URL and Checksum default to empty strings and are returned as stored, empty
     * included.
     */
    public String getDownloadUrl() {
        return context.stringNamed(DOWNLOAD_URL);
    }

    public String getChecksum() {
        return context.stringNamed(CHECKSUM);
    }

    /**
     * Runs the action chained to the accept button, if the message names one.
     */
    public void accept() {
        context.runTrackedActionNamed(ACCEPT_ACTION);
    }
}
