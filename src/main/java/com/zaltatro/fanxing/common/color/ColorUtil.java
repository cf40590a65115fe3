package com.zaltatro.fanxing.common.color;

/** Small ARGB colour operations. */
public class ColorUtil {

    /** The colour with its alpha replaced by alpha (0-255). */
    public static int withAlpha(int alpha, int color) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /** The colour fully opaque. */
    public static int opaque(int color) {
        return color | 0xFF000000;
    }

    /** The colour as #AARRGGBB. */
    public static String toHexString(int color) {
        return String.format("#%08X", color);
    }
}
