// Stand-in for the native media effect module's entry point.
package com.zaltatro.shortvideo.media;

import android.content.Context;

/**
 * Stand-in: entry point of the media effect module (the native effect and filter renderer), which is not rebuilt here. It loads
 * no native library; {@link #init(Context)} only keeps the application context so that the
 * project's code can start and run without it.
 */
public final class MediaEffectEntry {

    private static Context appContext;

    private MediaEffectEntry() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
