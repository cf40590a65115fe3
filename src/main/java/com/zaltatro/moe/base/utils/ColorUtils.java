/*
 * Rebuilds a color with its red, green and blue channels and a new alpha; alpha 0.5 gives
 * (int)127.5 = 127.
 */
package com.zaltatro.moe.base.utils;

import android.graphics.Color;

public class ColorUtils {

    public static int withAlpha(final int baseColor, final float alpha) {
        return Color.argb(((int) (alpha * 255)) % 256, Color.red(baseColor),
                Color.green(baseColor), Color.blue(baseColor));
    }
}
