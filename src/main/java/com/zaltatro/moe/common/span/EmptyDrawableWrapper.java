/*
 * Placeholder drawable that starts out wrapping a shared empty `ColorDrawable` until a real
 * drawable is passed to `setWrappedDrawable`.
 */
package com.zaltatro.moe.common.span;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

public class EmptyDrawableWrapper extends DrawableWrapper {
    /**
     * One static instance is shared as the initial content of every wrapper.
     */
    private static final ColorDrawable emptyDrawable = new ColorDrawable();

    public EmptyDrawableWrapper() {
        super(emptyDrawable);
    }

    @Override
    public void setWrappedDrawable(Drawable drawable) {
        super.setWrappedDrawable(drawable);
    }
}
