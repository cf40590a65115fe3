/*
 * Shows a loading view inflated from a stub in place of one or more content views, inflating the
 * stub on the first show call.
 */
package com.zaltatro.moe.base

import android.view.View
import android.view.ViewStub

class ViewStubSwitcher(
    viewStub: ViewStub,
    vararg contentViews: View
) : LoadingView {

    private val contentViews: Array<out View> = contentViews

    private var inflatedView: View? = null
    private var viewStub: ViewStub? = viewStub

    init {
        // After inflation the stub is dropped and the inflated view is toggled directly; calling
        // hide before any show leaves only the content visible.
        viewStub.setOnInflateListener { _, inflated ->
            inflatedView = inflated
            this.viewStub = null
        }
    }

    override fun show() {
        viewStub?.visibility = View.VISIBLE
        inflatedView?.visibility = View.VISIBLE
        for (view in contentViews) {
            view.visibility = View.GONE
        }
    }

    override fun hide() {
        inflatedView?.visibility = View.GONE
        for (view in contentViews) {
            view.visibility = View.VISIBLE
        }
    }
}
