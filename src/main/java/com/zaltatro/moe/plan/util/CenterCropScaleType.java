/*
 * Fresco scale type that crops like center-crop but freezes the scale and top offset computed the
 * first time a given image size is seen. Later calls with the same child size reuse those values.
 * When the fit computed for the current parent would need a smaller scale, the image is pinned to
 * the left edge instead of being centred horizontally.
 */
package com.zaltatro.moe.plan.util;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class CenterCropScaleType extends ScalingUtils.AbstractScaleType {

    /**
     * -1 sentinels make the first call always record values, since real sizes are never -1.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;
    private float lastScale = -1;
    private float lastTop = -1;

    @Override
    public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {

        float scale;
        float dx;
        float dy;
        // Takes the larger factor so the image covers the parent. For a 100x200 parent and a 50x50
        // child, scale is 4 and dx is left - 50, centring the 200-wide image.
        if (scaleY > scaleX) {
            scale = scaleY;
            dx = parentRect.left + 0.5f * (parentRect.width() - childWidth * scale);
            dy = parentRect.top;
        } else {
            scale = scaleX;
            dx = parentRect.left;
            dy = parentRect.top + 0.5f * (parentRect.height() - childHeight * scale);
        }
        if (lastWidth != childWidth || lastHeight != childHeight) {
            lastWidth = childWidth;
            lastHeight = childHeight;
            //图片尺寸变化时才记录缩放比例和顶部偏移，之后一直沿用
            lastTop = dy;
            lastScale = scale;
        }
        if (scale < lastScale) {
            //缩放比例小于记录值时靠左对齐
            dx = parentRect.left;
        }
        // From here on, scale and dy always come from the recorded values, so resizing the parent
        // keeps the original zoom and top offset.
        scale = lastScale;
        dy = lastTop;
        outTransform.setScale(scale, scale);
        outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
    }

    @Override
    public String toString() {
        return "center_crop";
    }
}
