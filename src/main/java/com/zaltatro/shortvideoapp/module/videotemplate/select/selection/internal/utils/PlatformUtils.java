package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils;

import android.os.Build;

/**
 * Platform feature checks for the picker's screens.
 */
public final class PlatformUtils {

    private PlatformUtils() {
    }

    /** Translucent status bars came with Android 4.4. */
    public static boolean supportsTranslucentStatus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
