package com.zaltatro.moe.video.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * The vertical layout of the video list, whose scrolling can be switched off and on.
 */
class VideoListLayoutManager(context: Context) : LinearLayoutManager(context) {

    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()
}
