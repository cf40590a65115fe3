package com.zaltatro.moe.videoupload.util;

/**
 * Screen sizes read through the application context that ContextHolder keeps.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return DisplayUtil.getDisplayMetrics().widthPixels;
    }
}
