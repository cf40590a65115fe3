/*
 * Chained setters record a corner radius and fill colour, and build turns them into a rectangle
 * GradientDrawable; the builder keeps its values, so it can be reused for more drawables.
 */
package com.zaltatro.fanxing.common.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Builds a filled rounded-rectangle background. Each build() makes a new drawable. */
public class DrawableBuilder {
    private float cornerRadius;
    /**
     * Stays 0 unless set, which as ARGB is fully transparent.
     */
    private int solidColor;

    public DrawableBuilder setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public DrawableBuilder setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        return this;
    }

    public Drawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(solidColor);
        return drawable;
    }
}
