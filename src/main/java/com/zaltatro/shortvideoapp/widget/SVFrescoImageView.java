package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's Fresco image view, for layouts and code that load images by URL.
 */
public class SVFrescoImageView extends SimpleDraweeView {
    public SVFrescoImageView(Context context) {
        super(context);
    }

    public SVFrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVFrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
