/*
 * Drawables passed to setCompoundDrawables go through resize, which sets each drawable's bounds so
 * its height equals the rounded text size and its width keeps the image's aspect ratio. The
 * constructor passes the drawables that are already set back through that path.
 */
package com.zaltatro.moe.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView whose compound drawables are scaled to the text size (keeping their aspect ratio), so
 * an icon next to the text matches it whatever the size of the image.
 */
public class ResizeDrawableTextView extends AppCompatTextView {

    public ResizeDrawableTextView(Context context) {
        this(context, null);
    }

    public ResizeDrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ResizeDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable[] drawables = getCompoundDrawables();
        // Reapplies the drawables loaded from attributes, now that the superclass constructor has
        // set the text size, so they get resize's bounds.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(resize(left), resize(top), resize(right), resize(bottom));
    }

    private Drawable resize(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Height is the text size and width keeps the aspect ratio. For example, text size 42 px
        // and a 48x24 image give bounds 84x42.
        int size = Math.round(getTextSize());
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as colours, report -1 and become a square of
        // the text size.
        if (w <= 0 || h <= 0) {
            drawable.setBounds(0, 0, size, size);
        } else {
            drawable.setBounds(0, 0, Math.round(size * (float) w / h), size);
        }
        // The same drawable object is returned, with its bounds changed in place.
        return drawable;
    }
}
