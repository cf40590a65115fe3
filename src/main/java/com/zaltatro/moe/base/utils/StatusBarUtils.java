package com.zaltatro.moe.base.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws screens under a translucent status bar and pads their title bars to make room for it,
 * and sets the margins or padding of a view in code.
 */
public class StatusBarUtils {

    /**
     * A translucent status bar needs API 19 or later.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Makes the window's status bar translucent and adds its height to the top padding of each
     * given view (either may be null).
     */
    public static void apply(Activity activity, Window window, View titleView, View extraView) {
        if (!isSupported() || activity == null || window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        padTop(titleView, statusBarHeight);
        padTop(extraView, statusBarHeight);
    }

    public static void applyTo(Activity activity, Window window, View titleView, View extraView) {
        apply(activity, window, titleView, extraView);
    }

    public static void applyStatusBarPadding(Activity activity, Window window, View titleView, View extraView) {
        apply(activity, window, titleView, extraView);
    }

    public static void applyStatusBar(Activity activity, Window window, View titleView, View extraView) {
        apply(activity, window, titleView, extraView);
    }

    private static void padTop(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A fixed-height bar grows by the status bar so its content keeps its room.
        if (params != null && params.height > 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Sets the four margins in pixels; a view whose layout params have no margins is left as is.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    public static void updatePadding(View view, int left, int top, int right, int bottom) {
        setPadding(view, left, top, right, bottom);
    }
}
