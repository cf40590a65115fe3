package com.zaltatro.moe.plan.widget.swipe

/**
 * A list row that follows a horizontal swipe across it.
 */
interface SwipeCallback {

    /**
     * dx is the horizontal drag (negative to the left) out of width; dismissed tells that the
     * swipe went through rather than being dragged back.
     */
    fun onSwipe(dx: Float, dy: Float, width: Float, dismissed: Boolean)

    fun onSwipeFinished()

    /** Puts the row back to its resting state. */
    fun reset()
}
