package com.zaltatro.fanxing.modul.listplaygif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * A list item whose cover is an animated image: the list's ExposureTracker plays the animation
 * of getTargetWebpImageView while the item is on screen.
 */
public abstract class AbsGiftItemView extends FrameLayout {

    public AbsGiftItemView(Context context) {
        super(context);
    }

    public AbsGiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsGiftItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The image view that shows the animated cover. */
    public abstract SVFrescoImageView getTargetWebpImageView();
}
