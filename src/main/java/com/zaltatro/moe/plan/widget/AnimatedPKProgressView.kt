/*
 * Adds a one-shot vote animation to the inherited PK progress bar: a heart pops up at one end and
 * slides toward the other, two stars twinkle at its corners, then the bar moves to the new value
 * and the inherited icon pulses. The heart, stars and barrier are created lazily and chain their
 * constraints off the heart view. animateProgress builds a fresh AnimatorSet each call from
 * animator arrays that are built once and reused. Timing comes from start delays, giving heart
 * 0–500ms, stars 0–400ms, bar change 400–600ms and icon pulse 500–700ms. Only the latest set is
 * kept in currentAnimator, which is cancelled on detach or replay.
 */
package com.zaltatro.moe.plan.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.support.constraint.Barrier
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.DimenUtils
import kotlin.LazyThreadSafetyMode

class AnimatedPKProgressView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PKProgressView(context, attrs, defStyleAttr) {
    /**
     * Hidden until a heart animation starts, which re-anchors its horizontal constraints each
     * time; only vertical centering is fixed here. NONE mode skips locking, so these views must be
     * first read on one thread.
     */
    private val heartView: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        ImageView(context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(R.drawable.ic_plan_vote_heart)
            visibility = View.GONE
            addView(this, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            })
        }
    }

    /**
     * Pinned to the heart's bottom-right corner, 2dp up from its bottom. Reading heartView here
     * forces the heart to be created and added first.
     */
    private val star1View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        ImageView(context).apply {
            id = android.R.id.icon1
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(R.drawable.ic_plan_vote_star)
            visibility = View.GONE
            addView(this, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                rightToRight = heartView.id
                bottomToBottom = heartView.id
                bottomMargin = DimenUtils.dpToPx(context, 2f)
            })
        }
    }

    /**
     * Tracks the heart's left edge, so star2 can be centered on it.
     */
    private val barrier: Barrier by lazy(LazyThreadSafetyMode.NONE) {
        Barrier(context).apply {
            id = View.generateViewId()
            type = Barrier.LEFT
            referencedIds = intArrayOf(heartView.id)
            addView(this)
        }
    }

    /**
     * Constraining both sides to the barrier centers this star on the heart's left edge, aligned
     * to the heart's top.
     */
    private val star2View: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        ImageView(context).apply {
            id = android.R.id.icon2
            scaleType = ImageView.ScaleType.CENTER
            setImageResource(R.drawable.ic_plan_vote_star)
            visibility = View.GONE
            addView(this, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = heartView.id
                leftToLeft = barrier.id
                rightToRight = barrier.id
            })
        }
    }

    /**
     * Built eagerly, unlike the views above, and centered on the inherited iconView, which the
     * superclass constructor has already created.
     */
    val vsIconView: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.ic_plan_vote_vs)
        addView(this, ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftToLeft = iconView.id
            rightToRight = iconView.id
            topToTop = iconView.id
            bottomToBottom = iconView.id
        })
    }

    /**
     * Applied to an Int percent; the default renders 62 as "62%".
     */
    private var format = "%d%%"
    private var currentAnimator: Animator? = null
    /**
     * Created on first animation and then shared by every later AnimatorSet.
     */
    private val starAnimator: Array<out Animator> by lazy(LazyThreadSafetyMode.NONE) { createStarAnimators() }
    private val leftHeartAnimator: Array<out Animator> by lazy(LazyThreadSafetyMode.NONE) { createHeartAnimators(false) }
    private val rightHeartAnimator: Array<out Animator> by lazy(LazyThreadSafetyMode.NONE) { createHeartAnimators(true) }

    /**
     * Cancelling stops further update callbacks from changing this view after it leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        currentAnimator?.cancel()
    }

    fun setFormat(format: String) {
        this.format = format
    }

    /**
     * Values outside 0..1 are ignored and leave any running animation untouched. The start value
     * is read before cancelling, so a replay starts from wherever an interrupted run left the bar.
     */
    fun animateProgress(toRight: Boolean, targetProgress: Float) {
        if (targetProgress < 0 || targetProgress > 1f) return

        val progress = this.progress
        currentAnimator?.cancel()
        currentAnimator = AnimatorSet().apply {
            interpolator = LinearInterpolator()

            val heartAnimators = if (toRight) rightHeartAnimator else leftHeartAnimator
            val starAnimator = starAnimator
            val progressAnimators = createProgressAnimators(progress, targetProgress)

            playTogether(ArrayList<Animator>().apply {
                addAll(heartAnimators)
                addAll(starAnimator)
                addAll(progressAnimators)
            })

            start()
        }
    }

    /**
     * The keyframed value drives both scale axes over 500ms: 0 at 0ms, 1.05 at 100ms, 1 from 200
     * to 300ms, then 0.8 at 500ms. In the last 200ms the heart also fades to half alpha while
     * sliding.
     */
    private fun createHeartAnimators(toRight: Boolean): Array<out Animator> {
        val holder = PropertyValuesHolder.ofKeyframe(
                "size",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.2f, 1.05f),
                Keyframe.ofFloat(0.4f, 1f),
                Keyframe.ofFloat(0.6f, 1f),
                Keyframe.ofFloat(1f, 0.8f)
        )

        val sizeAnimator = ValueAnimator.ofPropertyValuesHolder(holder).apply {
            duration = 500
            addUpdateListener(ScaleUpdateListener(heartView))
        }
        // The heart starts at the side it is shown on and moves toward the opposite side
        val biasAnimator = ValueAnimator.ofFloat(if (toRight) 1f else 0f, if (toRight) 0f else 1f).apply {
            duration = 200
            startDelay = 300
            addUpdateListener {
                val horizontalBias = it.animatedValue as Float
                setHorizontalBias(heartView, horizontalBias)
            }
        }
        val alphaAnimator = ObjectAnimator.ofFloat(heartView, "alpha", 1f, .5f).apply {
            startDelay = 300
            duration = 200
        }

        // Must equal the bias animator's start value so the heart does not jump when sliding
        // begins at 300ms.
        val horizontalBias = if (toRight) 1f else 0f
        sizeAnimator.addListener(object : AnimatorListenerAdapter() {
            // Resets alpha and scale from any previous run, then spans the heart from the parent
            // edge to the far side of the bar view on its side, inset by that view's padding. With
            // toRight, bias 1 puts it at the right end of the span.
            override fun onAnimationStart(animation: Animator) {
                heartView.alpha = 1f
                heartView.scaleX = 0f
                heartView.scaleY = 0f

                val layoutParams = heartView.layoutParams as ConstraintLayout.LayoutParams
                if (toRight) {
                    layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.leftToLeft = progressBView.id
                    layoutParams.rightMargin = progressBView.paddingRight
                    layoutParams.leftMargin = 0
                } else {
                    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.rightToRight = progressAView.id
                    layoutParams.leftMargin = progressAView.paddingLeft
                    layoutParams.rightMargin = 0
                }
                layoutParams.horizontalBias = horizontalBias
                heartView.layoutParams = layoutParams
                heartView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                heartView.visibility = View.GONE
            }
        })

        return arrayOf(sizeAnimator, biasAnimator, alphaAnimator)
    }

    /**
     * Both stars share one keyframe holder: over 300ms a star scales to 1.05 at 100ms, settles to
     * 1 at 200ms and shrinks to 0 at 300ms. Star 2 starts 100ms later, so the pair ends at 400ms.
     */
    private fun createStarAnimators(): Array<out Animator> {
        val holder = PropertyValuesHolder.ofKeyframe(
                "size",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.33333334f, 1.05f),
                Keyframe.ofFloat(0.6666667f, 1f),
                Keyframe.ofFloat(1f, 0f)
        )
        val animator1 = ValueAnimator.ofPropertyValuesHolder(holder).apply {
            duration = 300
            addUpdateListener(ScaleUpdateListener(star1View))
            addListener(VisibilityAnimatorListener(star1View))
        }
        val animator2 = ValueAnimator.ofPropertyValuesHolder(holder).apply {
            duration = 300
            startDelay = 100
            addUpdateListener(ScaleUpdateListener(star2View))
            addListener(VisibilityAnimatorListener(star2View))
        }
        return arrayOf(animator1, animator2)
    }

    /**
     * The value change runs 400–600ms and the icon pulse 500–700ms, peaking at scale 1.5 at 600ms.
     */
    private fun createProgressAnimators(
            fromProgress: Float, targetProgress: Float
    ): Array<out Animator> {
        val progressIconView = iconView
        val holder = PropertyValuesHolder.ofKeyframe(
                "size",
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.5f, 1.5f),
                Keyframe.ofFloat(1f, 1f)
        )
        val scaleAnimator = ValueAnimator.ofPropertyValuesHolder(holder).apply {
            startDelay = 500
            duration = 200
            addUpdateListener(ScaleUpdateListener(progressIconView))
        }
        val progressAnimator = ValueAnimator.ofFloat(fromProgress, targetProgress).apply {
            startDelay = 400
            duration = 200
            addUpdateListener {
                val newProgress = it.animatedValue as Float
                progress = newProgress
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Labels show the final split as soon as the bar starts moving. toInt
                    // truncates, so 0.625 gives "62%" and "38%", and the two labels always sum to
                    // 100.
                    val percent = (targetProgress * 100).toInt()
                    setProgressAText(String.format(format, percent))
                    setProgressBText(String.format(format, 100 - percent))
                }
            })
        }
        return arrayOf(scaleAnimator, progressAnimator)
    }

    /**
     * Reassigns layoutParams only when the bias changes, which requests a new layout;
     * non-ConstraintLayout params are skipped silently.
     */
    private fun setHorizontalBias(v: View, horizontalBias: Float) {
        val layoutParams = (v.layoutParams as? ConstraintLayout.LayoutParams) ?: return
        if (layoutParams.horizontalBias != horizontalBias) {
            layoutParams.horizontalBias = horizontalBias
            v.layoutParams = layoutParams
        }
    }

    /**
     * Copies the animated Float to both scale axes, so the animator must produce Float values.
     */
    private class ScaleUpdateListener(private val view: View) :
            ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val animatedValue = animation.animatedValue as Float
            view.scaleX = animatedValue
            view.scaleY = animatedValue
        }
    }

    /**
     * Shows the view only while its animator runs, which keeps a delayed star hidden until its
     * delay has passed.
     */
    private class VisibilityAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            view.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.GONE
        }
    }
}
