/*
 * Paints the view that a ViewStub inflates white as soon as it is inflated.
 */
package com.zaltatro.moe.plan.ui

import android.graphics.Color
import android.view.View
import android.view.ViewStub

internal object BackgroundInflateListener : ViewStub.OnInflateListener {

    override fun onInflate(stub: ViewStub, inflated: View) {
        inflated.setBackgroundColor(Color.WHITE)
    }
}
