package com.zaltatro.svplayer.videocache;

import android.content.Context;

import java.io.File;

/**
 * Where cached videos are kept.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** The app's own video cache folder, created when missing. */
    public static File getIndividualCacheDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
