/*
 * A LinearLayout that runs a bubble animation while attached to a window and reports each
 * visibility change to one optional listener. The animation starts on attach unless it is already
 * running. It stops on detach, or whenever the view is set to GONE or INVISIBLE.
 * WrapViewGroupLayerRequest relies on the listener to learn when the view is hidden.
 */
package com.zaltatro.moe.common.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.moe.common.kotlin.UiExtKt;

public class WrapViewGroup extends LinearLayout {


    private VisibilityListener visibilityListener;

    public WrapViewGroup(Context context) {
        super(context);
    }

    public WrapViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WrapViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(int visibility) {
        // Stops the bubble animation on any hide.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            UiExtKt.stopBubbleAnim(this);
        }
        // The listener hears the new value before super applies it, on every call, even if it
        // equals the current visibility. Setting VISIBLE again does not restart the animation;
        // only attaching does.
        if (this.visibilityListener != null) {
            this.visibilityListener.onVisibilityChanged(visibility);
        }
        super.setVisibility(visibility);
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 默认开启气泡动画
        if (!UiExtKt.isBubbleAnimRunning(this)) {
            UiExtKt.startBubbleAnim(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (UiExtKt.isBubbleAnimRunning(this)) {
            UiExtKt.stopBubbleAnim(this);
        }
    }
}
