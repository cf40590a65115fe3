/*
 * Fresco SimpleDraweeView subclass that adds no behavior; its three constructors pass context,
 * attributes and style straight to the parent, so it can be built in code or inflated from layout
 * XML.
 */
package com.zaltatro.fanxing.modul.mainframe.gifplay;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class FxGifImageView extends SimpleDraweeView {

    public FxGifImageView(Context context) {
        super(context);
    }

    public FxGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
