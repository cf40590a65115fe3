package com.zaltatro.framework.component.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts from any thread: the toast is made on the main thread, with the
 * application context so that a closing page does not leak. Empty texts and null contexts are
 * skipped.
 */
public class ToastUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void show(Context context, final CharSequence text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, duration).show();
                }
            });
        }
    }
}
