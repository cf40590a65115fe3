/*
 * Shows a message with an optional image (0 means none), or content.
 */
package com.zaltatro.moe.base

interface StatusView {
    fun show(msg: CharSequence, imgResId: Int = 0)
    fun showContent()
}
