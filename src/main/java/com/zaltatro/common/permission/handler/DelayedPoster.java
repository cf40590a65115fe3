/*
 * Runs callbacks after a delay on the main thread, through one Handler shared by every instance.
 */
package com.zaltatro.common.permission.handler;

import android.os.Handler;
import android.os.Looper;

public class DelayedPoster {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }
}
