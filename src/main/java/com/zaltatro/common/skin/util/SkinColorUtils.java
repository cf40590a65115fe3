/*
 * Colours the status bar of an activity's window on Lollipop and later; earlier versions and a
 * null activity are left untouched.
 */
package com.zaltatro.common.skin.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class SkinColorUtils {

    /**
     * Paints the status bar of the activity's window with the given skin colour.
     */
    public static void applyColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status is cleared and system bar backgrounds are enabled, since without both
        // setStatusBarColor shows no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
