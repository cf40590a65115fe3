package com.zaltatro.shortvideo.common.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Small helpers on views: margins, tags and short click locks.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Sets all four margins, when the view's layout params take margins. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /** Whether the view's tag equals the value, e.g. the URL of the image it already shows. */
    public static boolean isTagEqual(View view, Object value) {
        Object tag = view.getTag();
        return tag == null ? value == null : tag.equals(value);
    }

    /** Disables the view and enables it again after the given milliseconds. */
    public static void disableFor(final View view, long millis) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, millis);
    }
}
