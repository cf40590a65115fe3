package com.zaltatro.svplayer;

import android.content.Context;

/**
 * Entry point of the video player module. The player plays through android.media.MediaPlayer and
 * needs no native library; {@link #init(Context)} keeps the application context, which the video
 * cache and the network check use.
 */
public final class SVPlayerEntry {

    private static Context appContext;

    private SVPlayerEntry() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The application context given to init, or null before it. */
    public static Context getContext() {
        return appContext;
    }
}
