/*
 * Reports the snapped page to pageListener whenever the scroll state changes and the snap helper's
 * chosen view has a new adapter position. A repeat of the last reported position is dropped, and
 * the starting value of -1 lets the first snap through.
 */
package com.zaltatro.moe.community.adapter

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SnapHelper

class SnapScrollListener(private val snapHelper: SnapHelper, private val pageListener: ((Int) -> Unit)?) : RecyclerView.OnScrollListener() {
    private var lastPosition: Int = -1

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val lm = recyclerView.layoutManager ?: return
        val snapView = snapHelper.findSnapView(lm) ?: return
        val position = lm.getPosition(snapView)
        if (position != lastPosition) {
            lastPosition = position
            pageListener?.invoke(lastPosition)
        }
    }
}
