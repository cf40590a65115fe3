package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

/**
 * The video surface of the local video page; it takes the size that fits the video.
 */
public class SvUgcAdjustVideoView extends TextureView {

    public SvUgcAdjustVideoView(Context context) {
        super(context);
    }

    public SvUgcAdjustVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
