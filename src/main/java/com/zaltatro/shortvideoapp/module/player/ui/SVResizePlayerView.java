/*
 * Player view that fixes its surface and measured size to a full-screen size from
 * VideoViewResizer. The constructors store that size in the inherited surface fields. If either
 * dimension is 0, fixed measuring is turned off and normal measuring is kept.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.zaltatro.shortvideoapp.module.player.share.VideoViewResizer;
import com.zaltatro.svplayer.api.SVPlayerView;

public class SVResizePlayerView extends SVPlayerView {
    private boolean fixSize = true;

    public SVResizePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceSize();
    }

    public SVResizePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurfaceSize();
    }

    private void initSurfaceSize() {
        int[] size = VideoViewResizer.computeFullScreenSize();
        // An array shorter than 2 leaves the inherited fields unchanged.
        if (size.length >= 2) {
            mSurfaceWidth = size[0];
            mSurfaceHeight = size[1];
            if (mSurfaceWidth == 0 || mSurfaceHeight == 0) {
                fixSize = false;
            }
        }
    }

    public void setFixSize(boolean fixSize) {
        this.fixSize = fixSize;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // Stored non-zero sizes replace the texture's own width and height, for each dimension
        // separately.
        super.onSurfaceTextureAvailable(st, mSurfaceWidth != 0 ? mSurfaceWidth : width, mSurfaceHeight != 0 ? mSurfaceHeight : height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first. The stored size then replaces its result and ignores the
        // measure specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fixSize) {
            setMeasuredDimension(mSurfaceWidth, mSurfaceHeight);
        }
    }
}
