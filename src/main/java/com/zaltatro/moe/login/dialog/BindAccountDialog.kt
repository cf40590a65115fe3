/*
 * Shows a full-screen prompt to bind an account through QQ or WeChat and passes each choice to
 * listeners the caller supplies. The companion keeps state that every instance shares: the dialog
 * currently open, the source it was opened from, and a counter that closes a dialog opened from
 * registration after three counted events. Each QQ or WeChat tap saves its type to shared
 * preferences, and the next dialog to be created reads that value to mark the option used last.
 */
package com.zaltatro.moe.login.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.widget.listener.DebouncedClickListener

class BindAccountDialog : AppCompatDialog {

    companion object {
        /**
         * Starts as the password login source, so dismissIfRegistered does nothing until a dialog
         * opened with FROM_REG has been created.
         */
        private var currentBindFrom: String = "FROM_MOBILE_PASSWD_LOGIN"
        private var currentDialog: BindAccountDialog? = null
        /**
         * Each dialog's onCreate resets this to 0, and with FROM_REG the third dismissIfRegistered
         * call after that raises it to 3 and closes the dialog.
         */
        private var dismissCounter = 0

        /** The most recently created dialog, until it stops. */
        val dialog: BindAccountDialog?
            get() = currentDialog

        fun incrementDismissCounter() {
            dismissCounter++
        }

        fun resetDismissCounter() {
            dismissCounter = 0
        }

        // 来自注册流程时，累计三次后关闭当前弹窗
        fun dismissIfRegistered() {
            if (TextUtils.equals(currentBindFrom, "FROM_REG")) {
                incrementDismissCounter()
                if (dismissCounter >= 3) {
                    currentDialog?.dismiss()
                }
            }
        }
    }

    private val qqListener: View.OnClickListener
    private val weChatListener: View.OnClickListener
    private val bindFrom: String

    constructor(context: Context,
                bindFrom: String,
                mWeChatOnClickListener: View.OnClickListener,
                mQQOnClickListener: View.OnClickListener) : super(context, R.style.shareV2Dialog) {
        this.bindFrom = bindFrom
        this.weChatListener = mWeChatOnClickListener
        this.qqListener = mQQOnClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dialog.onCreate runs on the first show, so these three steps tie the shared state to the
        // dialog now appearing.
        resetDismissCounter()
        currentDialog = this
        currentBindFrom = bindFrom
        setContentView(R.layout.dialog_bind_kg)
        val window = window
        if (null != window) {
            val layoutPrams = window.attributes
            layoutPrams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            layoutPrams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
            window.setGravity(Gravity.CENTER)
            window.attributes = layoutPrams
            setCanceledOnTouchOutside(false)
        }
        val qqLoginLl: LinearLayout = findViewById(R.id.kg_bind_qq_login)
        qqLoginLl.setOnSingleClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                // 100 marks QQ and 101 marks WeChat, and updateLastLoginIcons checks the same two
                // values.
                SharedPrefsUtil.putSharedInt(context, "KEY_LAST_LOGIN_BIND_TYPE", 100)
                qqListener.onClick(v)
            }

        })

        val weChatLoginLl: LinearLayout = findViewById(R.id.kg_bind_wechat_login)
        weChatLoginLl.setOnSingleClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                SharedPrefsUtil.putSharedInt(context, "KEY_LAST_LOGIN_BIND_TYPE", 101)
                weChatListener.onClick(v)
            }

        })
        // An empty source or the password login source lets the user close the dialog with the
        // button or the back key, while any other source hides the button and blocks the back key.
        if (TextUtils.isEmpty(bindFrom) || TextUtils.equals(bindFrom, "FROM_MOBILE_PASSWD_LOGIN")) {
            findViewById<View>(R.id.bind_kg_close_iv).setOnClickListener { dismiss() }
            setCancelable(true)
            findViewById<View>(R.id.bind_kg_close_iv).setVisible()
        } else {
            setCancelable(false)
            findViewById<View>(R.id.bind_kg_close_iv).setGone()
        }
        updateLastLoginIcons()
    }

    private fun updateLastLoginIcons() {
        findViewById<View>(R.id.last_login_bind_wx).setInvisible()
        findViewById<View>(R.id.last_login_bind_qq).setInvisible()
        // Both markers start hidden, so with the default of -100 or any other unknown value
        // neither one shows.
        val type = SharedPrefsUtil.getSharedInt(context, "KEY_LAST_LOGIN_BIND_TYPE", -100)

        when (type) {
            100 -> findViewById<View>(R.id.last_login_bind_qq).setVisible()
            101 -> findViewById<View>(R.id.last_login_bind_wx).setVisible()
        }
    }

    override fun onStop() {
        // Clearing the reference here stops dismissIfRegistered and the dialog getter from
        // reaching a dialog that has stopped.
        currentDialog = null
        super.onStop()
    }

}
