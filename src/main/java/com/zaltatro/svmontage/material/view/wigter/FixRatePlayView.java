/*
 * Sizes the edit play view to the largest 9:16 portrait box that fits inside the width and height
 * offered by the parent, and passes that box to setSurfaceSize whenever it changes.
 */
package com.zaltatro.svmontage.material.view.wigter;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.record.SvEditPlayView;

public class FixRatePlayView extends SvEditPlayView {
    /**
     * Last fitted size; it starts at 0x0, so the first measure that fits a non-zero box resizes
     * the surface.
     */
    private int videoWidth;
    private int videoHeight;
    public FixRatePlayView(Context context) {
        super(context);
    }

    public FixRatePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixRatePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LogUtil.debug("setSurfaceSize width = " + width + " height = " + height);
        int mw, mh;
        // Compares the offered shape with 9:16. For 1080x2400 the ratio 2.22 is taller, so the
        // width binds and the box is 1080x1920. For 1080x1500 the ratio 1.39 is not, so the height
        // binds and the box is 843x1500 after truncation.
        if (1.0f * height / width * 1f > 16f / 9f) {
            //高度偏大
            mw = width;
            mh = (int) (mw * 16f / 9);
        } else {
            //宽度偏大
            mh = height;
            mw = (int) (mh * 9f / 16f);
        }

        // If the fitted size equals the previous one, the surface is not resized again, but the
        // fitted size is still applied over the size measured by super.
        if (videoWidth != mw || videoHeight != mh) {
            videoWidth = mw;
            videoHeight = mh;
            LogUtil.debug("setSurfaceSize mVideoWidth = " + videoWidth + " mVideoHeight = " + videoHeight);
            setSurfaceSize(videoWidth, videoHeight);
        }
        setMeasuredDimension(videoWidth, videoHeight);
    }
}
