/*
 * Translates touches on a view into swipe and single-tap callbacks through a GestureDetector that
 * is created on the first touch. A swipe is reported at most once per gesture: the inner listener
 * clears its flag on each down event and ignores later scrolls after the first accepted one. The
 * direction bit mask decides which swipe directions count.
 */
package com.zaltatro.moe.common.helper

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * View 手势处理：上、下、左、右滑动及单击
 *
 * direction 为位标记：1 为 x 增大方向，2 为 x 减小方向，4 为 y 增大方向，8 为 y 减小方向
 */
class SwipeTouchListener(private val direction: Int) : View.OnTouchListener {

    interface SwipeListener {
        /**
         * 滑动
         */
        fun onSwipe()
    }

    private var gestureDetector: GestureDetector? = null

    private var swipeListener: SwipeListener? = null
    private var singleTapListener: (() -> Unit)? = null

    fun setOnSingleTapListener(singleTapListener: (() -> Unit)?) {
        this.singleTapListener = singleTapListener
    }

    fun setOnSwipeListener(swipeListener: SwipeListener?) {
        this.swipeListener = swipeListener
    }

    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // The detector needs a Context, so it is built from the first view touched and then
        // reused. Its result tells the view whether the event was consumed.
        return (gestureDetector
                ?: GestureDetector(v.context, SwipeGestureListener(ViewConfiguration.get(v.context).scaledTouchSlop, direction)).also { gestureDetector = it })
                .onTouchEvent(event)
    }

    private inner class SwipeGestureListener(private val minDistance: Int,
                                             private val direction: Int) : GestureDetector.SimpleOnGestureListener() {
        private var consumed: Boolean = false
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (consumed) {
                return false
            }
            val deltaX = e2.x - e1.x;
            val deltaY = e2.y - e1.y;
            // A movement shorter than the touch slop on both axes does not yet count as a swipe.
            if (Math.abs(deltaX) < minDistance && Math.abs(deltaY) < minDistance) {
                return false
            }

            var consumed = false
            // The larger axis decides: deltaX -30 with deltaY 10 is a leftward swipe, and it
            // counts only if bit 2 is set.
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                if (deltaX < 0 && direction and 2 != 0) {
                    consumed = true
                }
                if (deltaX > 0 && direction and 1 != 0) {
                    consumed = true
                }
            } else if (deltaY < 0 && direction and 8 != 0) {
                consumed = true
            } else if (deltaY > 0 && direction and 4 != 0) {
                consumed = true
            }
            if (consumed) {
                swipeListener?.onSwipe()
                this.consumed = true
            }
            return consumed
        }

        override fun onDown(e: MotionEvent?): Boolean {
            consumed = false;
            // Returning true here lets the detector go on to deliver scrolls and taps for this
            // gesture.
            return true;
        }

        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            singleTapListener?.let {
                it.invoke()
                return true
            }
            return super.onSingleTapConfirmed(e)
        }

    }
}
