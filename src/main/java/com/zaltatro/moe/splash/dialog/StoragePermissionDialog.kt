/*
 * Shows a non-cancelable dialog telling the user which permission to enable in system settings,
 * with text chosen from the current grant state. onCreate sets the layout, picks the text, and
 * wires the buttons, which report 1 for agree and 0 for decline through onClickList after
 * dismissing.
 */
package com.zaltatro.moe.splash.dialog

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.widget.TextView
import com.zaltatro.common.permissions.PermissionUtils2
import com.zaltatro.moe.R
import com.zaltatro.moe.widget.BoldTextView

class StoragePermissionDialog(context: Context, private val onClickList: (Int) -> Unit) : AppCompatDialog(context, R.style.dialogStyle2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_no_permiss_to_set)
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
     * flag becomes 1 when any storage permission is missing, 2 when storage is granted but
     * READ_PHONE_STATE is not, and 0 otherwise; storage is checked first, so it wins when both are
     * missing.
     */
    private fun updateTipsText() {
        var flag = 0
        if (!PermissionUtils2.checkPermissions(context, PermissionUtils2.storagePermissions, false)) {
            flag = 1
        } else if (!PermissionUtils2.checkPermission(context, Manifest.permission.READ_PHONE_STATE, false)) {
            flag = 2
        }
        // Only flag 1 selects the storage text; flags 2 and 0 both fall through to the
        // phone-permission text.
        findViewById<TextView>(R.id.no_permiss_tips_tv).text = if (flag == 1) {
            "cosama请求存储权限用于保存图片及贴子分享。\n请在【设置--应用--cosama--权限】中开启存储权限，以正常使用cosama"
        } else {
            "cosama使用设备信息仅用于确定设备ID，以保证贴子图片浏览正常以及您的账号安全。我们不会拨打电话或影响手机正常通话功能。\n请在【设置--应用--cosama--权限】中开启电话权限，以正常使用cosama。"
        }
    }
}
