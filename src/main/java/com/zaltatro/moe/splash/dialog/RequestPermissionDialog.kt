/*
 * Shows a non-cancelable two-button dialog configured through chained setters. Agree calls
 * ConfirmListener.onConfirm and decline calls CancelListener.onCancel, each after the dialog is
 * dismissed. The setters can run before show() because the layout is inflated during construction.
 */
package com.zaltatro.moe.splash.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.dialog.ConfirmDialog.CancelListener
import com.zaltatro.moe.widget.dialog.ConfirmDialog.ConfirmListener

class RequestPermissionDialog constructor(context: Context) : AppCompatDialog(context, R.style.dialogStyle2) {

    /**
     * The content view is set at construction time, which is why setTipsText and setTitleText work
     * before onCreate has run.
     */
    init {
        setContentView(R.layout.dialog_req_permiss_tips_protocol)
    }

    /**
     * Both listeners are optional; when one is missing, its button still dismisses the dialog but
     * reports nothing.
     */
    private var leftClickListener: CancelListener? = null
    private var rightClickListener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // dismiss() runs before the listener, so the listener runs with this dialog already
        // closing.
        findViewById<BoldTextView>(R.id.agree_tv).setOnClickListener {
            dismiss()
            rightClickListener?.onConfirm()
        }
        findViewById<BoldTextView>(R.id.no_agree_tv).setOnClickListener {
            dismiss()
            leftClickListener?.onCancel()
        }
    }

    fun setTipsText(tips: String?): RequestPermissionDialog {
        findViewById<TextView>(R.id.req_permission_tips_tv).text = tips
        return this
    }

    fun setTitleText(title: String?): RequestPermissionDialog {
        findViewById<BoldTextView>(R.id.req_permission_title_tv).text = title
        return this
    }

    fun setOnLeftClick(onLeftClick: CancelListener): RequestPermissionDialog {
        leftClickListener = onLeftClick
        return this
    }

    fun setOnRightClick(onRightClick: ConfirmListener): RequestPermissionDialog {
        rightClickListener = onRightClick
        return this
    }
}
