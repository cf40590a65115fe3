package com.zaltatro.shortvideo.common.helper;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Switches the status bar of an activity between light mode (dark icons, for light pages) and
 * dark mode (light icons). Android before 6.0 has no light status bar and is left as it is.
 */
public class SVLightModeHelper {

    public static void setLightMode(Activity activity, boolean lightMode) {
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
