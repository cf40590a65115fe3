/*
 * Loads the app's native libraries with System.loadLibrary in the fixed order of LIBRARY_ARRAYS.
 * It retries the whole list up to five times and keeps success in a static status, so later calls
 * return at once.
 */
package com.zaltatro.shortvideo.media.api.utils;

import com.zaltatro.shortvideo.media.log.SVLog;

public class JniUtils {
    public static final String TAG = JniUtils.class.getSimpleName();

    /**
     * Array order is load order. Each attempt walks the list from the start, so libraries loaded
     * in a failed attempt are requested again.
     */
    static final String[] LIBRARY_ARRAYS = {
            "shine",
            "x264",
            "fdk-aac",
            "rtmp",
            "opencore-amrnb",
            "ffmpeg",
            "yuv",
            "mediaeffect",
            "mediaeffectjni",
            "svmedia",
    };

    private static final int LOAD_LIBRARY_STATUS_NONE = 0;
    private static final int LOAD_LIBRARY_STATUS_FAIL = -1;
    private static final int LOAD_LIBRARY_STATUS_SUCCESS = 1;
    private static int loadLibraryStatus = 0;

    public static void loadLibrarys() {
        final int TRY_LOAD_LOCAL_LIB_COUNT = 5;
        // A failed status (-1) does not block later attempts: the next call tries five more times.
        if (loadLibraryStatus != LOAD_LIBRARY_STATUS_SUCCESS) {
            for (int i = 0; i < TRY_LOAD_LOCAL_LIB_COUNT; i++) {
                if (tryLoadLocalLibs()) {
                    break;
                }
            }
        }
    }

    private static boolean tryLoadLocalLibs() {
        try {
            for (String library : LIBRARY_ARRAYS) {
                System.loadLibrary(library);
            }
            loadLibraryStatus = LOAD_LIBRARY_STATUS_SUCCESS;
        } catch (UnsatisfiedLinkError error) {
            SVLog.e(TAG, "tryLoadLocalLibs error:" + error.getMessage());
            loadLibraryStatus = LOAD_LIBRARY_STATUS_FAIL;
        }
        return loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS ? true : false;
    }

}
