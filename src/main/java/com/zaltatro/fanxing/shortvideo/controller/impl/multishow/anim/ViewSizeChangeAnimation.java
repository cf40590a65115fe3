/*
 * Animates a view's width and height from the size it has when the animation is initialized to a
 * target size. It does this by rewriting the view's layout params on every frame and requesting a
 * new layout, rather than by applying a matrix transform. Because of this, initialize must run
 * first, so that the start size is captured before any frame is applied.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zaltatro.fanxing.core.common.logger.Logger;

public class ViewSizeChangeAnimation extends Animation {
    View view;
    int targetHeight;
    int targetWidth;
    /**
     * Both start fields stay 0 until initialize runs, so any frame applied before that would grow
     * the view from zero.
     */
    int startHeight;
    int startWidth;

    /**
     * Height comes before width in the argument order, which is the reverse of initialize's order.
     */
    public ViewSizeChangeAnimation(View view, int h, int w) {
        this.view = view;
        targetHeight = h;
        targetWidth = w;
    }

    // 根据插值类Interpolator来调整view的尺寸
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Logger.debug("ViewSizeChangeAnimation","applyTransformation() called with: interpolatedTime = [" + interpolatedTime + "], t = [" + t + "]");
        // 在设定的时间内不断的改变高度，然后通过改变view的参数来改变控件的尺寸
        int height = startHeight
                + (int) ((targetHeight - startHeight) * interpolatedTime);
        int width = startWidth
                + (int) ((targetWidth - startWidth) * interpolatedTime);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // 设定新的高度参数
        layoutParams.height = height;
        layoutParams.width = width;
        Logger.debug("ViewSizeChangeAnimation","applyTransformation : height = " + height + ",width = " + width);
        // Changing the params alone does not re-measure the view, so a layout pass is requested on
        // every frame.
        view.requestLayout();
    }

    // 初始化控件的尺寸参数
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        Logger.debug("ViewSizeChangeAnimation","initialize() called with: width = [" + width + "], height = [" + height + "], parentWidth = [" + parentWidth + "], parentHeight = [" + parentHeight + "]");
        // The width and height passed in are the view's current size, and they become the start of
        // the interpolation.
        startHeight = height;
        startWidth = width;
        super.initialize(width, height, parentWidth, parentHeight);
    }

    // 动画是否改变控件的尺寸
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
