/*
 * Implements LoadingView with one lazily created LoadingDialog2 that is reused across show and
 * hide until release drops it.
 */
package com.zaltatro.moe.common

import android.app.Dialog
import android.content.Context
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.widget.dialog.LoadingDialog2

class LoadingDialogController(private val context: Context,
                              private val themeResId : Int = 0,
                              private val cancelable: Boolean = true) : LoadingView {
    private var dialog : Dialog? = null


    override fun show() {
        // A zero theme id picks the default-theme constructor; the new dialog is stored so later
        // calls reuse it with the same cancelable setting.
        val dialog = dialog?: (if (themeResId == 0) LoadingDialog2(context)
        else LoadingDialog2(context, themeResId)).also { it.setCancelable(cancelable) }.also {
            dialog = it
        }

        dialog.show()
    }

    override fun hide() {
        dialog?.dismiss()
    }

    fun release(){
        dialog?.dismiss()
        dialog = null
    }
}
