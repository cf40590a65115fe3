// Stand-in for the native short-video media module's entry point.
package com.zaltatro.shortvideo.media;

import android.content.Context;

/**
 * Stand-in: entry point of the short-video media module (the native editing and player engine), which is not rebuilt here. It loads
 * no native library; {@link #init(Context)} only keeps the application context so that the
 * project's code can start and run without it.
 */
public final class SVMediaEntry {

    private static Context appContext;

    private SVMediaEntry() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
