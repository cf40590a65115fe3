/*
 * Shows a title-less, transparent dialog with feedback, rate and close views. A click on any of
 * them reports the choice to an optional Callback and then dismisses the dialog. The callback is
 * read at click time, so setCallback works before or after show.
 */
package com.zaltatro.moe.ratingguide.c

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.view.Window
import com.zaltatro.moe.R

class RatingGuideDialog(context: Context) : AppCompatDialog(context, R.style.Theme_AppCompat_Dialog_Transparent) {

    private var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This has to run before setContentView, because a window feature cannot be requested once
        // content is installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_rating_guide)

        val clickListener = View.OnClickListener { v ->
            when (v?.id) {
                R.id.iv_rating_guide_close -> callback?.onClose()
                R.id.iv_rating_guide_feedback -> callback?.onFeedback()
                R.id.iv_rating_guide_rate -> callback?.onRate()
            }
            // This runs for every click, even when no callback is set, so each of the three views
            // always closes the dialog.
            dismiss()
        }

        findViewById<View>(R.id.iv_rating_guide_feedback)?.setOnClickListener(clickListener)
        findViewById<View>(R.id.iv_rating_guide_rate)?.setOnClickListener(clickListener)
        findViewById<View>(R.id.iv_rating_guide_close)?.setOnClickListener(clickListener)

        // Only outside touches are blocked; the back key still cancels the dialog without calling
        // any Callback method.
        setCanceledOnTouchOutside(false)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    interface Callback {

        fun onClose()

        fun onFeedback()

        fun onRate()
    }
}
