/*
 * Full-screen guide dialog that shows a count and dismisses itself when its SVGA animation
 * finishes. The count is fixed at construction and applied in onCreate after setContentView, so
 * the synthetic view references resolve.
 */
package com.zaltatro.moe.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.view.WindowManager
import com.zaltatro.moe.R
import com.zaltatro.moe.common.kotlin.setInvisible
import com.opensource.svgaplayer.SVGACallback
import kotlinx.android.synthetic.main.dialog_mian_guide.*

class GuideDialog : AppCompatDialog {

    private val douCount: Int

    constructor(context: Context, lolly_val: Int) : super(context, R.style.dialogStyle2) {
        douCount = lolly_val
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mian_guide)
        // When a window exists, its width and height are set to MATCH_PARENT so the dialog fills
        // the screen.
        val window = window
        if (window != null) {
            val attr = window.attributes
            attr.width = WindowManager.LayoutParams.MATCH_PARENT
            attr.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = attr
        }
        // A zero count hides the number with setInvisible instead of showing 0.
        if (douCount == 0){
            dou_num_tv.setInvisible()
        } else {
            dou_num_tv.text = douCount.toString()
        }
        svga_btn.setCallback(object :SVGACallback{
            override fun onFinished() {
                dismiss()
            }

            override fun onStep(frame: Int, percentage: Double) {

            }

            override fun onRepeat() {

            }
        })
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }
}
