/*
 * Shows a cancelable phone-binding prompt: the bind text closes the dialog, records a click and
 * opens BindInfoActivity, while the close icon only dismisses.
 */
package com.zaltatro.moe.me.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.me.ui.BindInfoActivity
import kotlinx.android.synthetic.main.dialog_user_bind_phone.*

/**
 * 绑定手机
 */
class BindPhoneDialog(context: Context) : AppCompatDialog(context, R.style.dialogStyle2) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_bind_phone)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        bind_tv.setOnSingleClickListener {
            dismiss()
            ListTracker.trackClick20165()
            BindInfoActivity.startActivity(context)
        }
        // Exposure is recorded in onCreate, which a Dialog runs only on its first show, not on
        // later shows of the same instance.
        ListTracker.trackExposure20164()

        close_iv.setOnClickListener {
            dismiss()
        }
    }
}
