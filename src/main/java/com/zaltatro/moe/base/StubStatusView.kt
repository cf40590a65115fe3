/*
 * Status view whose error view comes from a ViewStub, which is inflated on the first show call
 * because making a stub visible inflates it. Until then, tips content and the click listener are
 * only stored. The inflate listener hands the inflated view to BaseStatusView, applies the stored
 * values, and then calls any listener set through setOnInflateListener.
 */
package com.zaltatro.moe.base

import android.view.View
import android.view.ViewStub

open class StubStatusView(
    viewStub: ViewStub,
    contentView: View?,
    textResId: Int,
    imgResId: Int
) : BaseStatusView(null, contentView, textResId, imgResId) {

    private var viewStub: ViewStub? = viewStub
    // Tips content and click listener are kept until the stub is inflated
    private var pendingMessage: CharSequence? = null
    private var pendingImgResId: Int = 0
    private var pendingClickListener: View.OnClickListener? = null
    private var inflateListener: ViewStub.OnInflateListener? = null

    /**
     * Only stores the values; onStubInflated later applies them to the views.
     */
    override fun updateTipsContent(text: CharSequence?, imgRes: Int) {
        pendingMessage = text
        pendingImgResId = imgRes
    }

    override fun setErrorClickListener(listener: View.OnClickListener?) {
        pendingClickListener = listener
    }

    protected fun getErrorClickListener(): View.OnClickListener? {
        return pendingClickListener
    }

    init {
        viewStub.setOnInflateListener { stub, view ->
            this@StubStatusView.onStubInflated(stub, view)
            inflateListener?.onInflate(stub, view)
        }
    }

    protected open fun onStubInflated(stub: ViewStub?, view: View?) {
        errorView = view
        // With the stub dropped, later show and showContent calls act on errorView alone.
        this@StubStatusView.viewStub = null
        super.setErrorClickListener(pendingClickListener)
        super.updateTipsContent(pendingMessage, pendingImgResId)
    }

    fun setOnInflateListener(inflateListener: ViewStub.OnInflateListener) {
        this.inflateListener = inflateListener
    }

    /**
     * Setting the visibility inflates the stub before super.show reads the text view, so its lazy
     * lookup finds the inflated errorView.
     */
    override fun show(msg: CharSequence, imgResId: Int) {
        viewStub?.visibility = View.VISIBLE
        super.show(msg, imgResId)
    }

    override fun showContent() {
        viewStub?.visibility = View.GONE
        super.showContent()
    }
}
