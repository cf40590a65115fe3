package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** The app's image view for icons set from code, with AppCompat's tint support. */
public class ImageViewCompat extends AppCompatImageView {

    public ImageViewCompat(Context context) {
        super(context);
    }

    public ImageViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
