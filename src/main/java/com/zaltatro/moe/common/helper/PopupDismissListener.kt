/*
 * Plugs into SwipeTouchListener and dismisses the held popup whenever a swipe is reported.
 */
package com.zaltatro.moe.common.helper

import android.widget.PopupWindow

/**
 * 滑动时关闭弹窗
 */
open class PopupDismissListener(private val popup: PopupWindow) : SwipeTouchListener.SwipeListener {
    override fun onSwipe() {
        popup.dismiss()
    }
}
