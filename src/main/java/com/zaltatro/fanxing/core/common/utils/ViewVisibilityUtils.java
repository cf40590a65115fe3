package com.zaltatro.fanxing.core.common.utils;

import android.graphics.Rect;
import android.view.View;

/** Tells how much of a view is on screen. */
public class ViewVisibilityUtils {

    /**
     * Whether at least ratio (0..1) of the view's area is visible: 1.0f means wholly on screen.
     */
    public static boolean isVisible(View view, float ratio) {
        if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) {
            return false;
        }
        float shown = (float) rect.width() * rect.height();
        return shown >= ratio * view.getWidth() * view.getHeight();
    }
}
