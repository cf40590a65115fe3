package com.zaltatro.moe.widget.textview;

import android.graphics.drawable.Drawable;

/**
 * Image span for a drawable whose bounds are already set, centred on the text line.
 */
public class DrawableImageSpan extends CenteredImageSpan {

    public DrawableImageSpan(Drawable drawable) {
        super(drawable);
    }
}
