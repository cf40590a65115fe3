package com.zaltatro.svplayer;

import android.content.Context;

/**
 * Stand-in: entry point of the video player module (a native decoder and renderer), which is not
 * rebuilt here. It loads no native library; {@link #init(Context)} only keeps the application
 * context so that the project's code can start and run without it.
 */
public final class SVPlayerEntry {

    private static Context appContext;

    private SVPlayerEntry() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
