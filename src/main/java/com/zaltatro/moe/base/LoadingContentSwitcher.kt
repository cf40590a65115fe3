/*
 * Shows either the loading view or the content view, never both; null views are skipped, so either
 * one may be absent.
 */
package com.zaltatro.moe.base

import android.view.View

class LoadingContentSwitcher(
    private val loadingView: View?,
    private val contentView: View?
) : LoadingView {

    override fun show() {
        loadingView?.visibility = View.VISIBLE
        contentView?.visibility = View.GONE
    }

    override fun hide() {
        loadingView?.visibility = View.GONE
        contentView?.visibility = View.VISIBLE
    }
}
