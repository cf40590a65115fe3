/*
 * Animates a ProgressBar from its current progress up to 100 over the given number of seconds at a
 * constant rate, and writes the whole seconds still remaining into the optional text view. show()
 * builds the animator on first use, reuses it afterwards, hides the content view and shows the
 * loading view. hide() stops a running animation and swaps the two views back. The helper listens
 * to the progress bar's window attachment so that detaching it cancels the animation.
 */
package com.zaltatro.moe.plan.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import com.zaltatro.moe.base.LoadingView

class CountDownHelper(private val seconds: Int,
                      private val progressbar: ProgressBar,
                      private val countDownTextView: TextView?,
                      private val loadingView: View?,
                      private val contentView: View?) : LoadingView, View.OnAttachStateChangeListener {
    private val maxProgress = 100
    /**
     * Integer division; seconds must be at least 1, as zero throws here.
     */
    private val secondsStep = maxProgress / seconds

    /**
     * The bar always counts on a 0..100 scale, whatever the number of seconds.
     */
    init {
        progressbar.max = maxProgress
        progressbar.progress = 0
        // Registering here means a detached progress bar stops the animation through
        // onViewDetachedFromWindow.
        progressbar.addOnAttachStateChangeListener(this)
    }

    /**
     * This is false before the first show(), because the animator is still null then.
     */
    private val running: Boolean
        get() = animator?.isRunning ?: false

    /**
     * This stays null until the first show(). After that, the same instance is started again on
     * later calls.
     */
    private var animator: Animator? = null

    private fun createAnimator(): Animator {
        return ObjectAnimator.ofInt(progressbar, "progress", maxProgress).setDuration(seconds * 1000L).also {
            it.interpolator = LinearInterpolator()
            it.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                // Starting at -1 means the first update always writes the text. After that, the
                // text changes only when the remaining whole-second count changes.
                private var lastStep = -1
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val value = animation.animatedValue as Int
                    // Ceiling of remaining seconds from remaining progress. With seconds = 5:
                    // value 0 gives 5, value 81 gives 1, value 100 gives 0.
                    val step = ((maxProgress - value) * seconds + maxProgress - 1) / maxProgress
                    if (lastStep == step) {
                        return
                    }
                    lastStep = step
                    countDownTextView?.apply {
                        text = step.toString()
                    }
                }
            })
        }
    }


    override fun show() {
        // A second show() during a run is ignored, so the countdown does not restart.
        if (running) {
            return
        }
        val animator = animator ?: createAnimator().also { animator = it }
        animator.start()
        contentView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
    }

    override fun hide() {
        if (running) {
            // Cancelling leaves the progress bar at the value it had reached.
            animator?.cancel()
        }
        contentView?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
    }

    override fun onViewAttachedToWindow(v: View?) {
    }

    override fun onViewDetachedFromWindow(v: View?) {
        animator?.cancel()
    }
}
