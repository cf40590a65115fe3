/*
 * Shows the splash picture cropped to fill the view and turns a click into an onAdClick call
 * carrying the entity set through setImageEntity. Clicks do nothing until both a listener and an
 * entity are set. showImage keeps the bitmap so that release can recycle it. Call release only
 * when the bitmap is no longer drawn anywhere else, since a recycled bitmap cannot be drawn.
 */
package com.zaltatro.fanxing.splash.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;

/**
 * Shows the splash picture full screen and reports a tap on it with the entity it shows.
 */
public class Fx3SplashView extends ImageView {

    public interface OnAdClickListener {
        void onAdClick(View v, SvSplashImageEntity imageEntity);
    }

    private SvSplashImageEntity imageEntity;
    private OnAdClickListener onAdClickListener;
    private Bitmap bitmap;

    public Fx3SplashView(Context context) {
        this(context, null);
    }

    public Fx3SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP keeps the aspect ratio, fills the view and cuts off the edges that overflow.
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed: release clears the listener, and a click before
                // setImageEntity has no entity to report.
                if (onAdClickListener != null && imageEntity != null) {
                    onAdClickListener.onAdClick(v, imageEntity);
                }
            }
        });
    }

    public void setImageEntity(SvSplashImageEntity imageEntity) {
        this.imageEntity = imageEntity;
    }

    /** Shows the bitmap, fading it in when animate is true. */
    public void showImage(Bitmap bitmap, boolean animate) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (animate) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            // 300 ms fade from fully transparent to opaque.
            fadeIn.setDuration(300);
            startAnimation(fadeIn);
        }
    }

    public void setOnAdCliclListener(OnAdClickListener listener) {
        this.onAdClickListener = listener;
    }

    /** Drops the picture and the listener; the view shows nothing afterwards. */
    public void release() {
        clearAnimation();
        onAdClickListener = null;
        // The drawable is dropped before recycling, so the view never draws a recycled bitmap.
        setImageDrawable(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
