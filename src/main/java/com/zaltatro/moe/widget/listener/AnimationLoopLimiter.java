package com.zaltatro.moe.widget.listener;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.f.f;

/**
 * Counts passes through the last frame reported to a(drawable, i) and calls stop() on the drawable
 * once maxLoopCount passes are done.
 */
public class AnimationLoopLimiter extends BaseControllerListener<f> implements com.facebook.fresco.animation.b.b_2 {

    private int maxLoopCount = 0;
    private int frameCount = 0;
    private int completedLoops = 0;
    private boolean stopped = false;

    public AnimationLoopLimiter(int maxLoopCount) {
        this.maxLoopCount = maxLoopCount;
    }

    @Override
    public void onFinalImageSet(String id, f imageInfo, Animatable animatable) {
        // Acts only on a drawable that is not already running, so a running animation is not
        // reconfigured or restarted.
        if (animatable instanceof com.facebook.fresco.animation.b.a_2 && !animatable.isRunning()) {
            com.facebook.fresco.animation.b.a_2 animatedDrawable = (com.facebook.fresco.animation.b.a_2) animatable;
            animatedDrawable.a(new LoopCountBackend(animatedDrawable.b(), maxLoopCount));
            animatedDrawable.a(this);
            animatedDrawable.start();
        }
    }

    @Override
    public void a(com.facebook.fresco.animation.b.a_2 drawable) {
        // Resets the counters and re-reads frameCount from the drawable. If a(drawable, i) arrives
        // first, frameCount is 0, so every frame counts as a pass.
        completedLoops = 0;
        stopped = false;
        frameCount = drawable.c();
    }

    @Override
    public void b(com.facebook.fresco.animation.b.a_2 drawable) {

    }

    @Override
    public void c(com.facebook.fresco.animation.b.a_2 drawable) {

    }

    @Override
    public void a(com.facebook.fresco.animation.b.a_2 drawable, int i) {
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
     * Wraps drawableBackend and overrides e() to return the loopCount given here.
     */
    public static class LoopCountBackend extends com.facebook.fresco.animation.a.b_2<com.facebook.fresco.animation.a.a_2> {
        private int loopCount;

        public LoopCountBackend(com.facebook.fresco.animation.a.a_2 drawableBackend, int loopCount) {
            super(drawableBackend);
            this.loopCount = loopCount;
        }

        @Override
        public int e() {
            return loopCount;
        }
    }

}
