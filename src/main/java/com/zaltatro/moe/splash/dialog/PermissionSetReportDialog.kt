/*
 * Shows a non-cancelable dialog with a single button, filled in through chained setters; the
 * button dismisses the dialog and then calls an optional ConfirmListener.
 */
package com.zaltatro.moe.splash.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.dialog.ConfirmDialog.ConfirmListener

class PermissionSetReportDialog constructor(context: Context) : AppCompatDialog(context, R.style.dialogStyle2) {

    /**
     * The layout is set in init rather than in onCreate, so the setters can find their views right
     * after construction, before show().
     */
    init {
        setContentView(R.layout.dialog_permiss_tips_set_report)
    }

    /**
     * This stays null until setOnRightClick is called; while it is null, the button only dismisses
     * the dialog.
     */
    private var rightClickListener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<BoldTextView>(R.id.agree_tv).setOnClickListener {
            dismiss()
            rightClickListener?.onConfirm()
        }
    }

    /**
     * Returns this so calls can be chained, and it can run before show() because the content view
     * already exists.
     */
    fun setTitleText(title: String?): PermissionSetReportDialog {
        findViewById<BoldTextView>(R.id.req_permission_title_tv).text = title
        return this
    }

    fun setTipsText(tips: String?): PermissionSetReportDialog {
        findViewById<TextView>(R.id.req_permission_tips_tv).text = tips
        return this
    }

    fun setOnRightClick(onRightClick: ConfirmListener): PermissionSetReportDialog {
        rightClickListener = onRightClick
        return this
    }
}
