package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows short messages as toasts, from any thread. A gravity of 0 keeps the system position.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Toast showToast(Context context, CharSequence text) {
        return show(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static Toast showToast(Context context, int resId) {
        return context == null ? null : showToast(context, context.getText(resId));
    }

    public static Toast showToast(Context context, CharSequence text, int gravity) {
        return show(context, text, Toast.LENGTH_SHORT, gravity);
    }

    public static Toast showToast(Context context, int resId, int gravity) {
        return context == null ? null : showToast(context, context.getText(resId), gravity);
    }

    /** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static Toast showToastWithDuration(Context context, CharSequence text, int duration) {
        return show(context, text, duration, 0);
    }

    public static Toast showToastWithDuration(Context context, int resId, int duration) {
        return context == null ? null : showToastWithDuration(context, context.getText(resId), duration);
    }

    /**
     * Makes the toast without showing it.
     */
    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * Makes and shows a toast whose text sits on the given background, at most maxLines lines,
     * placed by gravity and yOffset and kept horizontalPadding px clear of each screen edge.
     */
    public static Toast makeToast(Context context, int duration, int backgroundRes, CharSequence text,
                                  int gravity, int yOffset, int horizontalPadding, int maxLines) {
        TextView textView = new TextView(context);
        textView.setBackgroundResource(backgroundRes);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        textView.setMaxWidth(Math.max(0, screenWidth - 2 * horizontalPadding));
        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
        return toast;
    }

    /**
     * Shows the toast. On the main thread it is returned so that the caller can cancel it; from
     * another thread it is posted to the main thread and null is returned.
     */
    private static Toast show(Context context, final CharSequence text, final int duration, final int gravity) {
        if (context == null || TextUtils.isEmpty(text)) {
            return null;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return makeAndShow(appContext, text, duration, gravity);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                makeAndShow(appContext, text, duration, gravity);
            }
        });
        return null;
    }

    private static Toast makeAndShow(Context context, CharSequence text, int duration, int gravity) {
        Toast toast = makeToast(context, text, duration);
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
        return toast;
    }
}
