/*
 * Image button that plays a 600 ms bounce when clicked: a keyframed value runs 1 → 1.15 → 0.9 →
 * 1.05 → 1 at linear speed and is applied to both scaleX and scaleY. performClick ignores clicks
 * while the bounce is running, so a tap during the animation neither restarts it nor reaches the
 * click listener.
 */
package com.zaltatro.moe.plan.widget;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class PickButton extends AppCompatImageView {

    private Animator animator;

    public PickButton(Context context) {
        super(context);
        initAnimator(context);
    }

    public PickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimator(context);
    }

    public PickButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator(context);
    }

    private void initAnimator(Context context) {
        // Keyframe times are fractions of the duration, so the 1.15 peak is reached at 150 ms of
        // the 600.
        Keyframe keyframe1 = Keyframe.ofFloat(0, 1);
        Keyframe keyframe2 = Keyframe.ofFloat(0.25f, 1.15f);
        Keyframe keyframe3 = Keyframe.ofFloat(0.5f, 0.9f);
        Keyframe keyframe4 = Keyframe.ofFloat(0.75f, 1.05f);
        Keyframe keyframe5 = Keyframe.ofFloat(1, 1);
        // "size" only labels the holder. No object property is animated by reflection; the value
        // is read in the update listener.
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe("size", keyframe1, keyframe2, keyframe3, keyframe4, keyframe5);

        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(holder);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleX(value);
                setScaleY(value);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(600);

        animator = valueAnimator;
    }

    @Override
    public boolean performClick() {
        // Returning false reports the click as not handled and skips the listener.
        if (animator.isRunning()) {
            return false;
        }
        animator.start();
        // The animation starts before the click listener runs.
        return super.performClick();
    }
}
