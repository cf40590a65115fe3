/*
 * Plays a one-second shake on a view by rotating it between -3 and 3 degrees, starting and ending
 * at 0.
 */
package com.zaltatro.moe.community.utils

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

object ShakeAnimHelper {

    fun playShakeAnimation(view: View) {
        // Keyframes at each tenth of the run alternate -3 and 3 degrees from 0.1 to 0.9, so there
        // are nine swings before the rotation returns to 0 at the end.
        val valuesHolder = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f),
                Keyframe.ofFloat(.2f, 3f),
                Keyframe.ofFloat(.3f, -3f),
                Keyframe.ofFloat(.4f, 3f),
                Keyframe.ofFloat(.5f, -3f),
                Keyframe.ofFloat(.6f, 3f),
                Keyframe.ofFloat(.7f, -3f),
                Keyframe.ofFloat(.8f, 3f),
                Keyframe.ofFloat(.9f, -3f),
                Keyframe.ofFloat(1f, 0f)
        )
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, valuesHolder)
        // At 1000 ms, each keyframe step lasts 100 ms.
        objectAnimator.duration = 1000
        objectAnimator.start()
    }
}
