/*
 * Shows a non-cancelable dialog whose message names the permissions that are still missing, and
 * reports agree as 1 and decline as 0 through onClickList after dismissing. updateTipsText checks
 * the current grants once, when onCreate runs, so the text does not change while the dialog is
 * showing.
 */
package com.zaltatro.moe.splash.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.widget.TextView
import com.zaltatro.common.permissions.PermissionConstants
import com.zaltatro.common.permissions.PermissionUtils2
import com.zaltatro.moe.R
import com.zaltatro.moe.widget.BoldTextView

class UserPermissionTipsDialog constructor(context: Context, private val onClickList: (Int) -> Unit) : AppCompatDialog(context, R.style.dialogStyle2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_permiss_tips_protocol)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        updateTipsText()
        findViewById<BoldTextView>(R.id.agree_tv).setOnClickListener {
            dismiss()
            onClickList.invoke(1)
        }
        findViewById<BoldTextView>(R.id.no_agree_tv).setOnClickListener {
            dismiss()
            onClickList.invoke(0)
        }
    }

    /**
     * Appends one clause to a fixed prefix for each missing permission, and count adds a comma
     * only when a storage clause came first. With both missing, the text is prefix + storage + ","
     * + phone; with only phone missing, it is prefix + phone; with none missing, only the prefix
     * is shown.
     */
    private fun updateTipsText() {
        val stringBuilder = StringBuilder()
        stringBuilder.append("cosama需要获取")
        var count = 0
        if (!PermissionUtils2.checkPermissions(context, PermissionConstants.STORAGE, false)) {
            stringBuilder.append("存储空间权限用于保存图片")
            count++
        }
        // The phone-state clause is considered only before Android 10, so on newer versions the
        // storage clause is the only one that can appear.
        if (!PermissionUtils2.isAndroid10OrLater()) {
            if (!PermissionUtils2.checkPermission(context, PermissionConstants.PHONE_STATE, false)) {
                if (count > 0) {
                    stringBuilder.append(",")
                }
                stringBuilder.append("获取设备信息以防止您的账号被异常登录")
            }
        }
        findViewById<TextView>(R.id.tips_tv).text = stringBuilder.toString()
    }
}
