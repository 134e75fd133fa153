// Stand-in for the marketing SDK's size helper.
package com.leanplum.utils;

import android.content.Context;

public class SizeUtil {

    public static int dp20;

    public static void init(Context context) {
        dp20 = dpToPx(context, 20);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
