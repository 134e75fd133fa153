// Stand-in for the Android Design Library's Snackbar (served only as an AAR): shows its text as a toast.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {

    public static final int LENGTH_LONG = 0;

    private final View view;
    private final int textRes;
    private final int duration;

    private Snackbar(View view, int textRes, int duration) {
        this.view = view;
        this.textRes = textRes;
        this.duration = duration;
    }

    public static Snackbar make(View view, int textRes, int duration) {
        return new Snackbar(view, textRes, duration);
    }

    public void show() {
        Toast.makeText(view.getContext(), textRes, duration == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
