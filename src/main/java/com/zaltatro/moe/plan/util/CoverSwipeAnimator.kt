/*
 * Plays a scripted swipe demo on the first item of a RecyclerView while an optional cover view
 * blocks the screen. playSwipe builds an AnimatorSet with two parts: a slide animator that drives
 * the PlanVoteViewHolder's onSwipe directly, and a touch animator that follows it. The touch
 * animator sends a synthetic DOWN, a stream of MOVE events and an UP to the RecyclerView. Both
 * animators and the set's own listener toggle the holder's swipeEnabled flag and the cover's
 * visibility, so swiping ends enabled and the cover gone. The running set is kept in animator,
 * which is cancelled when the RecyclerView detaches.
 */
package com.zaltatro.moe.plan.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View

import com.zaltatro.moe.plan.adapter.PlanVoteViewHolder

class CoverSwipeAnimator(private val recyclerView: RecyclerView, private val coverView: View?) {

    /**
     * Distance in pixels that the slide animator feeds to onSwipe, also passed as its third
     * argument.
     */
    private val maxDistance = 500f
    private val offset = 20
    private val startDelay = 100L
    private val durationShort = 200L
    private val slideDuration = 300L
    private val swipeDuration = 400L
    /**
     * The last AnimatorSet started by playSwipe; used to refuse overlapping runs and to cancel on
     * detach.
     */
    private var animator: Animator? = null

    init {
        recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
            }

            override fun onViewDetachedFromWindow(v: View?) {
                // Stops the demo so no synthetic touch events go to a view that has left the
                // window; the cancel path still hides the cover and re-enables swiping.
                animator?.cancel()
            }

        })
    }

    private fun createSlideAnimator(holder: PlanVoteViewHolder, playLeft: Boolean): Animator {
        return ValueAnimator.ofFloat(0f, maxDistance).apply {
            duration = slideDuration
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    coverView?.visibility = View.VISIBLE
                    holder.swipeEnabled = true
                    holder.onSwipeFinished()
                }

                override fun onAnimationEnd(animation: Animator?) {
                    holder.swipeEnabled = false
                }
            })
            addUpdateListener {
                val animatedValue = it.animatedValue as Float
                // For playLeft false the value runs from 0 to -500, pulling the item leftwards;
                // for true it runs from 0 to 500.
                holder.onSwipe(if (!playLeft) -animatedValue else animatedValue, 0f, maxDistance, true)
            }
        }
    }

    // Replays a drag on the recycler view with synthetic touch events
    private fun createTouchAnimator(holder: PlanVoteViewHolder, startX: Float, startY: Float, endX: Float, endY: Float): Animator {
        return ValueAnimator.ofFloat(startX, endX).apply {
            duration = swipeDuration
            addUpdateListener {
                if (isRunning) {
                    val now = SystemClock.uptimeMillis()
                    val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, it.animatedValue as Float, endY, 0)
                    recyclerView.dispatchTouchEvent(event)
                    event.recycle()
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                // Animator.cancel() reports onAnimationCancel and then onAnimationEnd, so this
                // flag lets onAnimationEnd skip the ACTION_UP after a cancel.
                private var cancelled = false

                override fun onAnimationStart(animation: Animator?) {
                    var now = SystemClock.uptimeMillis()
                    var event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX, startY, 0)
                    recyclerView.dispatchTouchEvent(event)
                    event.recycle()
                }

                override fun onAnimationEnd(animation: Animator?) {
                    if (!cancelled) {
                        var now = SystemClock.uptimeMillis()
                        var event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, endX, endY, 0)
                        recyclerView.dispatchTouchEvent(event)
                        event.recycle()
                    }
                    coverView?.visibility = View.GONE
                    holder.swipeEnabled = true
                }

                override fun onAnimationCancel(animation: Animator?) {
                    super.onAnimationCancel(animation)
                    cancelled = true
                    coverView?.visibility = View.GONE
                    holder.swipeEnabled = true
                }
            })
        }
    }

    fun playSwipe(playLeft: Boolean) {
        if (animator?.isRunning == true) return
        // Only the holder at layout position 0 is used, and nothing happens unless it is a
        // PlanVoteViewHolder.
        recyclerView.findViewHolderForLayoutPosition(0)?.let { it ->
            if (it is PlanVoteViewHolder) {
                val itemView = it.itemView
                val y = itemView.height / 2f
                // The drag starts 20 px inside one edge and ends at the opposite edge; with left 0
                // and right 1080, playLeft true drags from 20 to 1080 and false from 1060 to 0.
                val startX = if (playLeft) itemView.left.toFloat() + offset else itemView.right.toFloat() - offset
                val endX = if (playLeft) itemView.right.toFloat() else itemView.left.toFloat()
                //播放动画
                animator?.cancel()
                val animatorSet = AnimatorSet()
                val slide = createSlideAnimator(it, playLeft).apply {
                    startDelay = durationShort
                }
                val touch = createTouchAnimator(it, startX, y, endX, y).apply {
                    startDelay = this@CoverSwipeAnimator.startDelay
                }
                // The slide waits 200 ms and runs 300 ms, then the touch drag waits 100 ms and
                // runs 400 ms.
                animatorSet.play(touch).after(slide)
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    // Runs after the children end, so a cancel during the slide, whose end
                    // disables swiping, still leaves it enabled.
                    override fun onAnimationEnd(animation: Animator?) {
                        coverView?.visibility = View.GONE
                        it.swipeEnabled = true
                    }
                })
                animatorSet.start()
                animator = animatorSet
            }
        }
    }
}
