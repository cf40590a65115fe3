/*
 * Shows a title with an optional top icon and a message. Both are stored by the setters and copied
 * into the views only in onCreate, so they must be set before the first show. The close icon
 * cancels the dialog.
 */
package com.zaltatro.moe.community.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.widget.TextView
import com.zaltatro.moe.R

class RejectedReasonDialog(context: Context) : AppCompatDialog(context, R.style.MoeAlertDialog) {

    private var message: CharSequence? = null
    private var title: CharSequence? = null
    /**
     * 0 leaves the title without a top drawable.
     */
    private var iconRes: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rejected_reason)
        findViewById<View>(R.id.iv_close)?.setOnClickListener { cancel() }
        val tvMessage = findViewById<TextView>(R.id.tv_message)
        findViewById<TextView>(R.id.tv_title)?.let {
            it.text = title
            it.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
        }
        tvMessage?.text = message
    }

    /**
     * This is an overload of the dialog's setTitle. It only stores the values for onCreate and
     * does not set the window title.
     */
    fun setTitle(title: CharSequence, iconRes: Int) {
        this.title = title
        this.iconRes = iconRes
    }

    fun setMessage(message: CharSequence) {
        this.message = message
    }
}
