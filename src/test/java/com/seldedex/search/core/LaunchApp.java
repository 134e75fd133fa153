/*
 * Shared launch helper and a screenshot test. launch() follows the intent chain a home-screen tap
 * produces, using the shadow's record of the started activity, and makes the search screen visible
 * so it has a real size. start() lays out and draws the decor view into an ARGB_8888 bitmap with
 * native graphics, writes it as PNG, then walks the view tree depth-first to print visible texts.
 */
package com.seldedex.search.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldedex.StaticState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.FileOutputStream;

/**
 * Starts the app as the phone's launcher does: the manifest's Application, then LauncherActivity
 * with the launcher's MAIN intent, then the activity it starts. Saves a screenshot to
 * target/launch.png and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /** Launches the app and returns the search screen, drawn. */
    public static SearchActivity2 launch() {
        Application app = StaticState.startApp();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LauncherActivity.class.getName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // visible() attaches the window so the views get measured sizes; the idle that follows
        // runs work the activities posted during setup.
        SearchActivity2 search = Robolectric.buildActivity(SearchActivity2.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    @Test
    public void start() throws Exception {
        View root = launch().getWindow().getDecorView();
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // createBitmap throws IllegalArgumentException for a zero width or height, so this relies
        // on launch() having made the window visible.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target directory is missing.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint; String.valueOf turns a null hint into "null".
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        } else if (view.getContentDescription() != null) {
            System.out.println(view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
