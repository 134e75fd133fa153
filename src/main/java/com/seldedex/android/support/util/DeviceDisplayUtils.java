package com.seldedex.android.support.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Class that exposes functionality related to device's displays (physical screens, resolutions, simulated pixels,
 * etc.)
 */
@SuppressWarnings("deprecation")
public class DeviceDisplayUtils {
    /**
     * enum that contains default device orientations. It holds the display rotation index
     * and descriptions of these values for debugging purposes.
     */
    public static enum DeviceOrientation {
        PORTRAIT(0, "PORTRAIT"),
        LANDSCAPE(1, "LANDSCAPE"),
        REVERSE_PORTRAIT(2, "REVERSE_PORTRAIT"),
        REVERSE_LANDSCAPE(3, "REVERSE_LANDSCAPE");

        private int orientation;
        private String description;

        private DeviceOrientation(int orientation, String description) {
            this.orientation = orientation;
            this.description = description;
        }

        public final int getOrientation() {
            return orientation;
        }

        public final String getDescription() {
            return description;
        }
    }

    /**
     * Converts the given value in DPs to pixels based on device's density;
     *
     * @param dipValue Value in DPs to convert to pixels
     * @param context  Context on which you want to call the conversion
     */
    public static float asFloatPixels(float dipValue, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts the given value in DPs to pixels based on device's density;
     *
     * @param dipValue Value in DPs to convert to pixels
     * @param context  Context on which you want to call the conversion
     */
    public static int asIntPixels(float dipValue, Context context) {
        return (int) (asFloatPixels(dipValue, context) + .5f);
    }

    /**
     * Calculate and return the screen diagonal size in inches.
     * The returned screen diagonal in inches doesn't take in consideration device's
     * statusbar or navigation bar and it is only an approximant measure
     */
    public static double getScreenDiagonalInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        final float dotsPerInchX = metrics.xdpi;
        final float dotsPerInchY = metrics.ydpi;
        final int pixelsX = metrics.widthPixels;
        final int pixelsY = metrics.heightPixels;

        double screenDiag = Math.sqrt(Math.pow((double) pixelsX / (double) dotsPerInchX, 2) + Math.pow((double) pixelsY / (double) dotsPerInchY, 2));

        return screenDiag;
    }

    /**
     * Calculate and return the screen diagonal size in inches.
     * The method uses {@link #getScreenDiagonalInches(android.content.Context)} for the calculation and returns
     * its called result formatted with the {@link java.util.Locale#US} format for floating point values with one
     * fixed decimal after floating point.
     * The returned screen diagonal in inches doesn't take in consideration device's
     * statusbar or navigation bar and it is only an approximant measure
     */
    public static String getStringScreenDiagonalInches(Context context) {
        double screenDiagonal = getScreenDiagonalInches(context);

        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);

        return formatter.format(screenDiagonal);
    }

    /**
     * Return the screen size in pixels as reported by {@link android.view.Display#getSize(android.graphics.Point)}.
     */
    public static Point getScreenSizePixels(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size;
    }

    /**
     * Returns the screen density in dots per inch.
     *
     * @param context calling context
     * @return screen density as String
     */
    public static String getPixelDensity(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        return String.valueOf(densityDpi);
    }

    /**
     * Calculate the full screen dimensions in pixels, starting from the ones provided by
     * {@link android.view.Display#getMetrics(android.util.DisplayMetrics)} and replacing them with the raw or
     * real size where the device reports it.
     *
     * @param context - calling context for referencing device's system service {@link android.view.WindowManager}.
     */
    public static Point getScreenDimensions(Context context) {

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // raw dimensions through reflection on API levels 14 to 16
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                screenWidth = (Integer) mGetRawW.invoke(display);
                screenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Point point = new Point();
            try {
                Method getRealSize = Display.class.getMethod("getRealSize", Point.class);

                getRealSize.invoke(display, point);

                screenWidth = point.x;
                screenHeight = point.y;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new Point(screenWidth, screenHeight);
    }


    /**
     * Calculate screen dimensions in DIP (device independent pixels): the configuration's values on API level 13
     * and above, otherwise the display's pixel dimensions divided by {@link android.util.DisplayMetrics#density}.
     */
    public static Point getScreenDimensionInDips(Context context) {
        Point dimension;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Configuration configuration = context.getResources().getConfiguration();

            int screenWidth = configuration.screenWidthDp;
            int screenHeight = configuration.screenHeightDp;

            dimension = new Point(screenWidth, screenHeight);
        } else {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            DisplayMetrics referenceMetrics = context.getResources().getDisplayMetrics();

            float density = referenceMetrics.density;

            float widthInDP = (float) metrics.widthPixels / density;
            float heightInDP = (float) metrics.heightPixels / density;

            dimension = new Point((int) widthInDP, (int) heightInDP);
        }

        return dimension;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics;
    }

    /**
     * Queries device's orientation based on the default display's rotation.
     */
    public static DeviceOrientation getScreenOrientationBasedOnRotation(Context context) {
        DeviceOrientation deviceOrientation;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                deviceOrientation = DeviceOrientation.PORTRAIT;
                break;
            case Surface.ROTATION_90:
                deviceOrientation = DeviceOrientation.LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                deviceOrientation = DeviceOrientation.REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                deviceOrientation = DeviceOrientation.REVERSE_LANDSCAPE;
                break;

            default:
                deviceOrientation = DeviceOrientation.PORTRAIT;
                break;
        }

        return deviceOrientation;
    }

    /**
     * Queries device's orientation- differently than {@link #getScreenOrientationBasedOnRotation(android.content.Context)}
     * this implementation simply returns orientation based on the current {@link android.content.res.Configuration}
     * of the device.
     */
    public static DeviceOrientation getScreenOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;

        DeviceOrientation deviceOrientation;

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                deviceOrientation = DeviceOrientation.PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                deviceOrientation = DeviceOrientation.LANDSCAPE;
                break;

            default:
                deviceOrientation = DeviceOrientation.PORTRAIT;
                break;
        }

        return deviceOrientation;
    }
}
