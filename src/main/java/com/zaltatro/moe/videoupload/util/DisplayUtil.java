/*
 * Converts dp to pixels through the application context from ContextHolder, which needs its init
 * called first.
 */
package com.zaltatro.moe.videoupload.util;

import android.util.DisplayMetrics;

public class DisplayUtil {

    public static DisplayMetrics getDisplayMetrics() {
        return ContextHolder.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(int dp) {
        float density = getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 28.
        int px = (int)(dp * density + 0.5f);
        return px;
    }
}
