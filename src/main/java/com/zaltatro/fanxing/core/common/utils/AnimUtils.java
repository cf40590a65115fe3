/*
 * Each nested class gives every callback of its listener interface an empty body, so an anonymous
 * subclass needs to override only the callbacks it uses.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.animation.Animator;
import android.view.animation.Animation;

/** Animation listeners with empty callbacks, so callers override only what they need. */
public class AnimUtils {

    /**
     * For View animations from android.view.animation; overriding only onAnimationEnd is enough to
     * act once the animation finishes.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * For Animator-based property animations, which add onAnimationCancel; after a cancel the
     * framework still calls onAnimationEnd, so end-only subclasses also run then.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
