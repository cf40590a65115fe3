/*
 * Tints drawables through DrawableCompat, one method taking a color resource resolved from the
 * application context and one a ready color int.
 */
package com.zaltatro.shortvideo.common.utils;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.zaltatro.shortvideo.common.base.AppContext;

public class DrawableUtil {
    public static Drawable tintDrawable(Drawable drawable, @ColorRes int colorRes, PorterDuff.Mode mode) {
        Resources resources = AppContext.getContext().getResources();
        Drawable destDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(destDrawable, resources.getColor(colorRes));
        DrawableCompat.setTintMode(destDrawable, mode);
        return destDrawable;
    }
    public static Drawable tintDrawableMutated(Drawable drawable, @ColorInt int color, PorterDuff.Mode mode) {
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource, unlike tintDrawable.
        Drawable destDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(destDrawable, color);
        DrawableCompat.setTintMode(destDrawable, mode);
        return destDrawable;
    }

}
