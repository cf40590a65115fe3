package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard of a page.
 */
public class KeyboardUtils {

    /** True when the visible part of the window is shorter than the screen by over a quarter. */
    public static boolean isKeyboardShowing(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int screenHeight = decor.getRootView().getHeight();
        return screenHeight > 0 && screenHeight - visible.bottom > screenHeight / 4;
    }

    /** Hides the keyboard after the delay. */
    public static void hideKeyboard(final Activity activity, long delayMillis) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
                }
            }
        }, delayMillis);
    }
}
