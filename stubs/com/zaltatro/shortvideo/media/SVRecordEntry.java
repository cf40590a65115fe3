// Stand-in for the native recording module's entry point.
package com.zaltatro.shortvideo.media;

import android.content.Context;

/**
 * Stand-in: entry point of the recording module (the native camera capture and encoder), which is not rebuilt here. It loads
 * no native library; {@link #init(Context)} only keeps the application context so that the
 * project's code can start and run without it.
 */
public final class SVRecordEntry {

    private static Context appContext;

    private SVRecordEntry() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The application context given to {@link #init(Context)}, or null before it. */
    public static Context getContext() {
        return appContext;
    }
}
