/*
 * Shows a view at full alpha when enabled and 0.5 when disabled; null is ignored.
 */
package com.zaltatro.shortvideo.widget;

import android.view.View;

public class AlphaUtils {

    public static void setEnabledAlpha(View view) {
        if (view == null) return;
        if (view.isEnabled()) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.5f);
        }
    }
}
