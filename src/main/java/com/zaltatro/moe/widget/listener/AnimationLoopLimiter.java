package com.zaltatro.moe.widget.listener;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.AnimationListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Counts passes through the last frame reported to onAnimationFrame(drawable, i) and calls stop() on the drawable
 * once maxLoopCount passes are done.
 */
public class AnimationLoopLimiter extends BaseControllerListener<ImageInfo> implements AnimationListener {

    private int maxLoopCount = 0;
    private int frameCount = 0;
    private int completedLoops = 0;
    private boolean stopped = false;

    public AnimationLoopLimiter(int maxLoopCount) {
        this.maxLoopCount = maxLoopCount;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        // Acts only on a drawable that is not already running, so a running animation is not
        // reconfigured or restarted.
        if (animatable instanceof AnimatedDrawable2 && !animatable.isRunning()) {
            AnimatedDrawable2 animatedDrawable = (AnimatedDrawable2) animatable;
            animatedDrawable.setAnimationBackend(new LoopCountBackend(animatedDrawable.getAnimationBackend(), maxLoopCount));
            animatedDrawable.setAnimationListener(this);
            animatedDrawable.start();
        }
    }

    @Override
    public void onAnimationStart(AnimatedDrawable2 drawable) {
        // Resets the counters and re-reads frameCount from the drawable. If onAnimationFrame arrives
        // first, frameCount is 0, so every frame counts as a pass.
        completedLoops = 0;
        stopped = false;
        frameCount = drawable.getFrameCount();
    }

    @Override
    public void onAnimationStop(AnimatedDrawable2 drawable) {

    }

    @Override
    public void onAnimationRepeat(AnimatedDrawable2 drawable) {

    }

    @Override
    public void onAnimationReset(AnimatedDrawable2 drawable) {

    }

    @Override
    public void onAnimationFrame(AnimatedDrawable2 drawable, int i) {
        // the last frame ends one loop; stop once the limit is reached
        if (i >= frameCount - 1) {
            completedLoops++;
            // The stopped flag makes stop() happen once while completedLoops keeps growing. A
            // maxLoopCount of 0 or less stops at the first last frame.
            if (completedLoops >= maxLoopCount && !stopped) {
                stopped = true;
                drawable.stop();
            }
        }
    }

    /**
     * Wraps drawableBackend and overrides getLoopCount() to return the loopCount given here.
     */
    public static class LoopCountBackend extends AnimationBackendDelegate<AnimationBackend> {
        private int loopCount;

        public LoopCountBackend(AnimationBackend drawableBackend, int loopCount) {
            super(drawableBackend);
            this.loopCount = loopCount;
        }

        @Override
        public int getLoopCount() {
            return loopCount;
        }
    }

}
