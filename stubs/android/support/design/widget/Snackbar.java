// Stand-in for the Android Design Library's Snackbar (served only as an AAR, called under shrunk names): shows its text as a toast.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {

    private final View view;
    private final int textRes;

    private Snackbar(View view, int textRes) {
        this.view = view;
        this.textRes = textRes;
    }

    /** make */
    public static Snackbar a(View view, int textRes) {
        return new Snackbar(view, textRes);
    }

    /** show */
    public void a() {
        Toast.makeText(view.getContext(), textRes, Toast.LENGTH_LONG).show();
    }
}
