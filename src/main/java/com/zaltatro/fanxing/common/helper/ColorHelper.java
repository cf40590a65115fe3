package com.zaltatro.fanxing.common.helper;

import android.support.v4.content.ContextCompat;

import com.zaltatro.shortvideo.common.base.AppContext;

/** Colour resources as the renderer takes them. */
public class ColorHelper {

    /** The colour resource as {red, green, blue}, each from 0 to 1. */
    public static float[] getRgb(int colorRes) {
        int color = ContextCompat.getColor(AppContext.getContext(), colorRes);
        return new float[]{
                ((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f};
    }
}
