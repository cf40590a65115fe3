// Stand-in for the native media base module's entry point.
package com.zaltatro.shortvideo.media;

import android.content.Context;

/**
 * Stand-in: entry point of the media base module (the native FFmpeg-based processing library), which is not rebuilt here. It loads
 * no native library; {@link #init(Context)} only keeps the application context so that the
 * project's code can start and run without it.
 */
public final class MediaBaseEntry {

    private static Context appContext;

    private MediaBaseEntry() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
