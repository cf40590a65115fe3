/*
 * Keeps the tips layer visible while any caller still wants it. Each VISIBLE request adds one to a
 * counter and each GONE removes one, and the layer is visible only while the count is above zero.
 * forceHide clears every pending request at once.
 */
package com.zaltatro.moe.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 视频播放层子容器
 */

public class VideoListTipsLayout extends RelativeLayout {
    private int visibleCount = 0;

    public VideoListTipsLayout(Context context) {
        super(context);
    }

    public VideoListTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoListTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoListTipsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void forceHide() {
        visibleCount = 0;
        super.setVisibility(View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        synchronized ("VideoListTipsLayout") {
            if (visibility == View.VISIBLE) {
                visibleCount++;
            }
            if (visibility == View.GONE && visibleCount > 0) {
                visibleCount--;
            }
        }

        int targetVisibility = visibleCount > 0 ? View.VISIBLE : View.GONE;
        super.setVisibility(targetVisibility);
    }
}
