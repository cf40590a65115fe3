package com.zaltatro.moe.base

import android.view.View
import android.view.ViewStub
import com.zaltatro.moe.R

class TipsStubView(
    viewStub: ViewStub,
    contentView: View?,
    textResId: Int = R.id.moe_tips_tv,
    imgResId: Int = R.id.moe_tips_img
) : StubStatusView(viewStub, contentView, textResId, imgResId) {

    /**
     * Runs after super has set errorView and put the click listener on the whole view.
     */
    override fun onStubInflated(stub: ViewStub?, view: View?) {
        super.onStubInflated(stub, view)

        // Only the inner tips layout reacts to clicks, not the whole error view
        errorView?.run {
            // The listener moves to the inner tips layout only.
            setOnClickListener(null)
            findViewById<View>(R.id.moe_tips_layout)?.setOnClickListener(getErrorClickListener())
        }
    }
}
