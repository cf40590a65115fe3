/*
 * Asks for runtime permissions through a chain of dialogs and reports the outcome through
 * PermissionCallback. Each public request first checks the permissions with PermissionUtils2 and
 * returns true at once when that check passes, without calling the callback. Otherwise it shows a
 * rationale dialog and returns false, so the result arrives later through the callback. Confirming
 * the rationale starts the system request. A denial opens a notice that can send the user to the
 * settings screen, and the permissions are checked again when the user comes back.
 */
package com.zaltatro.common.permissions

import android.content.Context
import com.zaltatro.common.permission.PermissionActivity
import com.zaltatro.moe.splash.dialog.RequestPermissionDialog
import com.zaltatro.moe.widget.dialog.ConfirmDialog

object PermissionUtils {

    private val storagePermissions = PermissionConstants.STORAGE

    /**
     * Receives the result of a dialog flow started by a request method; it is not called when the
     * first check already passes.
     */
    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    @JvmStatic
    fun requestStoragePermission(
        context: Context,
        permissionTitle: String,
        permissionTips: String,
        refusePermissionTips: String,
        callback: PermissionCallback?
    ): Boolean {
        // A true result means no dialog and no callback, so the caller must go on by itself in
        // that case.
        return if (PermissionUtils2.checkPermissions(context, storagePermissions, false)) {
            true
        } else {
            showRationaleDialog(
                context,
                storagePermissions,
                permissionTitle,
                permissionTips,
                refusePermissionTips,
                callback
            )
            false
        }
    }

    @JvmStatic
    fun requestPermissions(
        context: Context,
        permissionList: Array<String>,
        permissionTitle: String,
        permissionTips: String,
        refusePermissionTips: String,
        callback: PermissionCallback?
    ): Boolean {
        // Same flow as requestStoragePermission, but for the list the caller passes in.
        return if (PermissionUtils2.checkPermissions(context, permissionList, false)) {
            true
        } else {
            showRationaleDialog(
                context,
                permissionList,
                permissionTitle,
                permissionTips,
                refusePermissionTips,
                callback
            )
            false
        }
    }

    private fun showRationaleDialog(
        context: Context,
        permissionList: Array<String>,
        permissionTitle: String,
        permissionTips: String,
        refusePermissionTips: String,
        callback: PermissionCallback?
    ) {
        val requestPermissionDialog = RequestPermissionDialog(context)
        // A fixed second line is added after a newline to the caller's tips text.
        requestPermissionDialog.setTitleText(permissionTitle)
            .setTipsText(String.format("%s%s", permissionTips, "\n可在设置->应用管理->权限中取消授予cosama"))
            .setOnLeftClick(object : ConfirmDialog.CancelListener {
                // The user declined before any system request was made, so onDenied is reported
                // without asking the system.
                override fun onCancel() {
                    callback?.onDenied()
                }
            })
            .setOnRightClick(object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    // The system request starts only after the user agrees in the rationale
                    // dialog.
                    PermissionUtils2.requestPermissions(
                        context,
                        permissionList,
                        object : PermissionUtils2.PermissionResultListener {
                            override fun onDenied() {
                                val noticeDialog = ConfirmDialog(context)
                                noticeDialog.setTitleText("权限拒绝")
                                // With back and outside touches ignored, the notice closes only
                                // through its buttons: cancel reports onDenied, and confirm opens
                                // the settings screen.
                                noticeDialog.setCancelable(false)
                                noticeDialog.setCanceledOnTouchOutside(false)
                                noticeDialog.setMessage(refusePermissionTips)
                                noticeDialog.setConfirmText("重新授权")
                                noticeDialog.setCancelText("取消")
                                noticeDialog.setCancelListener(object : ConfirmDialog.CancelListener {
                                    override fun onCancel() {
                                        callback?.onDenied()
                                    }
                                })
                                noticeDialog.setConfirmListener(object : ConfirmDialog.ConfirmListener {
                                    override fun onConfirm() {
                                        PermissionUtils2.openPermissionSettings(
                                            context,
                                            object : PermissionActivity.SettingListener {
                                                override fun onSettingReturned() {
                                                    // The user may have changed permissions in settings,
                                                    // so the same list is checked again, and its result
                                                    // picks onGranted or onDenied.
                                                    val granted = PermissionUtils2.checkPermissions(
                                                        context,
                                                        permissionList,
                                                        false
                                                    )
                                                    if (granted) {
                                                        callback?.onGranted()
                                                    } else {
                                                        callback?.onDenied()
                                                    }
                                                }
                                            })
                                    }
                                })
                                noticeDialog.show()
                            }

                            override fun onGranted(permissionsList: List<String>) {
                                // The list of granted permissions is not inspected; reaching this
                                // method is reported as success for the whole request.
                                callback?.onGranted()
                            }
                        })
                }
            }).show()
    }
}
