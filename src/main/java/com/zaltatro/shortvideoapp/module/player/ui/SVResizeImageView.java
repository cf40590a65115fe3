/*
 * Sizes an SVFrescoImageView subclass to a computed target instead of what its layout asks for.
 * setResizeParams turns the container and image sizes into a target width and height according to
 * a resize mode and requests layout. onMeasure then replaces the measured size with that target.
 * Until the target width and height are both non-zero, the view measures exactly as its superclass
 * does.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SVResizeImageView extends SVFrescoImageView {

    /**
     * Target size computed by setResizeParams and applied in onMeasure; zero means no override.
     */
    private int mViewWidth, mViewHeight;
    private int mContainerWidth;
    private int mContainerHeight;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * When false, onMeasure keeps the superclass's measured size.
     */
    private boolean mFitToBounds = true;

    public SVResizeImageView(Context context) {
        super(context);
    }

    public SVResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVResizeImageView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Defaults to 0, which matches no case, so mode 0 keeps the previous target size.
     */
    private int mResizeMode;

    /**
     * Returns early when every value is unchanged, so repeated calls do not trigger layout. Ratios
     * are width over height.
     */
    public void setResizeParams(int resizeMode, int containerWidth, int containerHeight, int imageWidth, int imageHeight) {
        if (resizeMode == mResizeMode && (mContainerWidth == containerWidth) && (mContainerHeight == containerHeight) && (mImageWidth == imageWidth) && (mImageHeight == imageHeight)) {
            return;
        }

        mResizeMode = resizeMode;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        float containerRatio = (float) containerWidth
            / containerHeight;
        float imageRatio = (float) imageWidth / imageHeight;

        switch (mResizeMode) {
            // Fit inside. A 1280x720 image in a 1080x1920 container has ratio 1.78 against 0.56,
            // so the target is 1080x607.
            case 1:
                if (imageRatio > containerRatio) {
                    mViewWidth = containerWidth;
                    mViewHeight = (int) (containerWidth / imageRatio);
                } else {
                    mViewHeight = containerHeight;
                    mViewWidth = (int) (containerHeight * imageRatio);
                }

                break;
            // Cover. The same example becomes 3413x1920, overflowing the container's width.
            case 2:
                if (imageRatio > containerRatio) {
                    mViewHeight = containerHeight;
                    mViewWidth = (int) (containerHeight * imageRatio);

                } else {

                    mViewWidth = containerWidth;
                    mViewHeight = (int) (containerWidth / imageRatio);

                }
                break;
            case 3:
                // Always full container width, with the height from the image ratio regardless of
                // the container height.
                mViewWidth = containerWidth;
                mViewHeight = (int) (containerWidth / imageRatio);
                break;
            case 4:
                // fit inside, but fill the container when less than a fifth of it would stay empty
                if (imageRatio > containerRatio) {
                    mViewWidth = containerWidth;
                    mViewHeight = (int) (containerWidth / imageRatio);
                    // In the 1280x720 example, 1920 - 607 = 1313 is not below 384, so 1080x607
                    // stays.
                    if (containerHeight - mViewHeight < (containerHeight / 5f)) {
                        mViewHeight = containerHeight;
                        mViewWidth = (int) (containerHeight * imageRatio);
                    }
                } else {
                    mViewHeight = containerHeight;
                    mViewWidth = (int) (containerHeight * imageRatio);
                    // For a 1000x1920 image in a 1080x1920 container, 1080 - 1000 = 80 is below
                    // 216, so the target becomes 1080x2073.
                    if (containerWidth - mViewWidth < (containerWidth / 5f)) {
                        mViewWidth = containerWidth;
                        mViewHeight = (int) (containerWidth / imageRatio);
                    }
                }
                break;
        }
        LogUtil.debug("SVResize mViewWidth =" + mViewWidth + "  mViewHeight=" + mViewHeight + " url=" + getTag());
        // Forces a new measure pass so onMeasure applies the new target.
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mFitToBounds) {
            // Applied after super, so the superclass measures first and its result is then
            // replaced.
            if (mViewWidth != 0 && mViewHeight != 0) {
                setMeasuredDimension(mViewWidth, mViewHeight);
            }
        }
    }
}
