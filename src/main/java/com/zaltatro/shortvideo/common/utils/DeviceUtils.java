package com.zaltatro.shortvideo.common.utils;

import android.os.Build;

/**
 * What the platform of this device supports.
 */
public class DeviceUtils {

    /** ViewPager page transformers (page animations) need Android 3.0. */
    public static boolean supportsPageTransformer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Window.FEATURE_ACTION_MODE_OVERLAY needs Android 3.0. */
    public static boolean supportsActionModeOverlay() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
