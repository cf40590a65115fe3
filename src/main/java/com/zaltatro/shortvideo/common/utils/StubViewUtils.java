package com.zaltatro.shortvideo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Pages that draw under a translucent status bar: the bar is made translucent once per activity,
 * and a stub view (or the top padding of a layout) takes the bar's height, so content starts below
 * it. Where the bar is not translucent, stubs and paddings stay as they are.
 */
public final class StubViewUtils {

    private StubViewUtils() {
    }

    /** Makes the activity's status bar translucent. */
    public static void init(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private static boolean isTranslucent(Context context) {
        return context instanceof Activity
                && (((Activity) context).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /** Gives the stub view the status bar's height. */
    public static void setupStubView(Context context, View stubView) {
        if (stubView == null || !isTranslucent(context)) {
            return;
        }
        ViewGroup.LayoutParams params = stubView.getLayoutParams();
        if (params != null) {
            params.height = DisplayUtils.getStatusBarHeight(context);
            stubView.setLayoutParams(params);
        }
        stubView.setVisibility(View.VISIBLE);
    }

    /** Adds the status bar's height to the view's top padding. */
    public static void applyStubPadding(Context context, View view) {
        if (view == null || !isTranslucent(context)) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + DisplayUtils.getStatusBarHeight(context),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
