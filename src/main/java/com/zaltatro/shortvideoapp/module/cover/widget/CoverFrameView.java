package com.zaltatro.shortvideoapp.module.cover.widget;

import android.content.Context;

import com.zaltatro.fanxing.shortvideo.widget.SlideClippingView;

/**
 * The window over the cover frame strip: a fixed width standing for a fixed duration, dragged
 * along the strip to choose the cover's time.
 */
public class CoverFrameView extends SlideClippingView {

    private long videoDuration;
    private int choseDuration;

    public CoverFrameView(Context context) {
        super(context);
        setMode(MODE_LONG_PRESS_DRAG);
    }

    @Override
    public void setVideoDuration(long videoDuration) {
        super.setVideoDuration(videoDuration);
        this.videoDuration = videoDuration;
        setMaxDuration((int) videoDuration);
    }

    /**
     * The window's width in pixels. The strip draws the window from its duration, which matches
     * this width when the strip spans the video, so only a new layout is needed.
     */
    public void setChoseWidth(int width) {
        requestLayout();
    }

    /** How many ms of video the window stands for. */
    public void setChoseDuration(int duration) {
        this.choseDuration = duration;
        setMinClippingDuration(duration);
    }

    /** The time at the window's left edge, in ms. */
    public long getStartTime() {
        float pixelsPerSecond = getScaleDurationRatio();
        if (pixelsPerSecond <= 0) {
            return 0;
        }
        long start = (long) (getStartPosition() / pixelsPerSecond * 1000);
        return Math.max(0, Math.min(start, videoDuration - choseDuration));
    }

    public long getEndTime() {
        return Math.min(getStartTime() + choseDuration, videoDuration);
    }
}
