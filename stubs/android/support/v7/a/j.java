// Stand-in for the Android Support Library's AlertDialog and its Builder (served only as an AAR, called under shrunk names).
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class j extends AlertDialog {

    protected j(Context context) {
        super(context);
    }

    /** getButton */
    public Button a(int which) {
        return getButton(which);
    }

    public static class AlertParams {
        public Context a;
        public CharSequence g;
        public CharSequence h;
        public CharSequence i;
        public DialogInterface.OnClickListener j;
        public CharSequence k;
        public DialogInterface.OnClickListener l;
    }

    /** Builder */
    public static class a_2 {
        public final AlertParams a = new AlertParams();

        public a_2(Context context) {
            a.a = context;
        }

        /** setTitle */
        public a_2 a(int titleRes) {
            a.g = a.a.getText(titleRes);
            return this;
        }

        /** create */
        public j a() {
            j dialog = new j(a.a);
            dialog.setTitle(a.g);
            dialog.setMessage(a.h);
            if (a.i != null) {
                dialog.setButton(BUTTON_POSITIVE, a.i, a.j);
            }
            if (a.k != null) {
                dialog.setButton(BUTTON_NEGATIVE, a.k, a.l);
            }
            return dialog;
        }
    }
}
