/*
 * Collects a name and ID card number, asks for camera permission, then requests a face-verify
 * order from getRealnameFaceId and hands the returned data to FaceVerifyHelper. The verify result
 * arrives through mWbFaceFinish, which reports it to getRealnameResult via submitAuthResult. An
 * is_auth of 1 closes this screen and opens AuthInfoSuccessActivity with the mIs18 value. Other
 * outcomes show toasts, and failed verifications raise authFailNum, which is kept in shared
 * preferences under KEY_AUTH_FAIL_NUM and, from 5 on, suppresses error toasts. The submit button
 * is enabled only while both fields hold text.
 */
package com.zaltatro.moe.me.ui

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.apmlib.common.DeviceInfo
import com.zaltatro.apmlib.common.NetworkUtils
import com.zaltatro.common.permissions.PermissionConstants
import com.zaltatro.common.permissions.PermissionUtils
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.common.createService
import com.zaltatro.moe.common.kotlin.bindLifecycle
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.login.findaccount.mInterface.FaceVerifyCallback
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.AuthSDKInitInfoEntity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.utils.ProgressDialogManager
import com.zaltatro.moe.utils.face.FaceVerifyHelper
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import com.webank.facelight.contants.WbFaceVerifyResult
import kotlinx.android.synthetic.main.activity_auth_info.*
import java.lang.ref.WeakReference
import com.zaltatro.moe.common.kotlin.showToast

class AuthInfoActivity : SingBaseCompatActivity(), FaceVerifyCallback {

    /**
     * Created on first use and shared by submitAuthInfo, its error handler and doHideLoading, so
     * the same dialog instance is shown and hidden.
     */
    private val newLoadingUtil by lazy {
        ProgressDialogManager(this)
    }

    override fun creatLogic(): BaseLogic {
        return buildLogic()
    }

    override fun getCreateData(data: Intent) {

    }

    protected fun buildLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    override fun findViews() {
        initTitleBar()
    }

    override fun initViews() {
        tips_tv.text = "${MyApplication.getInstance().appConfigEntity.officeQQ}"
        titleText.text = ""
        // Both watchers call updateSubmitButton after every edit, so the button state follows the
        // current field lengths.
        name_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }

        })
        id_card_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The clear icon shows only while the ID field has at least one character; a null
                // Editable counts as length 0, and the icon is made invisible rather than removed.
                if ((s?.length ?: 0) > 0) id_card_clean_iv.setVisible() else id_card_clean_iv.setInvisible()
                updateSubmitButton()
            }

        })
    }


    /**
     * Checks untrimmed lengths, so a name of only spaces enables the button; submitAuthInfo trims
     * and rejects it later. The disabled state is drawn at 0.45 alpha.
     */
    private fun updateSubmitButton() {
        if (name_et.length() > 0 && id_card_et.length() > 0) {
            submit_btn.isEnabled = true
            submit_btn.alpha = 1f
        } else {
            submit_btn.isEnabled = false
            submit_btn.alpha = 0.45f
        }
    }


    override fun addListeners() {
        id_card_clean_iv.setOnClickListener {
            id_card_et.setText("")
        }
        submit_btn.setOnClickListener {

            // When requestPermissions returns true the submit runs at once; otherwise it runs only
            // from onGranted, and onDenied does nothing.
            if (PermissionUtils.requestPermissions(this, PermissionConstants.CAMERA,
                            getString(R.string.req_permission_camera_tips),
                            getString(R.string.req_permission_use_camera_auth_tips), "",
                            object : PermissionUtils.PermissionCallback {
                                override fun onGranted() {
                                    onCameraPermissionGranted()
                                }

                                override fun onDenied() {
                                }
                            })) {
                onCameraPermissionGranted()
            }
        }
    }

    private fun onCameraPermissionGranted() {
        submitAuthInfo()
    }

    /**
     * Validation order is trimmed name, trimmed ID, then network availability; each failed check
     * shows a toast and returns before the dialog or any request.
     */
    private fun submitAuthInfo() {
        val name = name_et.text.toString().trim()
        val id = id_card_et.text.toString().trim()
        if (name.isEmpty()) {
            showToast("")
            return
        }
        if (id.isEmpty()) {
            showToast("")
            return
        }
        if (!NetworkUtils.isNetworkAvailable(MyApplication.getContext())) {
            "当前网络不可用".showToast()
            return
        }
        newLoadingUtil.showDialog()
        // The hashed IMEI falls back to an empty string when getHashedImei returns null, and
        // doFinally hides the loading dialog whether the request succeeds or fails.
        createService(UserApi::class.java)
                .getRealnameFaceId(id, name, DeviceInfo.getHashedImei(MyApplication.getContext()) ?: "")
                .doFinally {
                    newLoadingUtil.hideDialog()
                }.bindLifecycle(this).subscribe({
                    if (it != null) {
                        // Face verification starts only for a successful response with non-null
                        // data; the result callback gets the same data and a WeakReference to this
                        // activity, which implements FaceVerifyCallback.
                        if (it.isSuccess() && it.data != null) {
                            FaceVerifyHelper.startFaceVerify(this, it.data,
                                    com.zaltatro.moe.login.findaccount.FaceVerifyResultCallback(it.data, WeakReference(this)))
                        } else showToast(it.message)
                    }
                }, {
                    newLoadingUtil.hideDialog()
                    "".showToast()
                })
    }

    /**
     * Read from shared preferences when the activity is constructed, so the count carries over
     * between launches; onAuthFailed increments it and writes it back.
     */
    private var authFailNum: Int = SharedPrefsUtil.getSharedInt(this, KEY_AUTH_FAIL_NUM)

    /**
     * Three outcomes: success submits the signature with error code 0 and isError false; error
     * code 41000 shows a toast and returns without counting a failure or calling the server; any
     * other error counts a failure first, then submits its code (or -1000 when absent) and reason
     * with isError true.
     */
    override fun mWbFaceFinish(wbFaceVerifyResult: WbFaceVerifyResult?, mAuthSkdInfoEntity: AuthSDKInitInfoEntity) {
        if (wbFaceVerifyResult != null && mAuthSkdInfoEntity != null) {
            if (wbFaceVerifyResult.isSuccess) {
                submitAuthResult(mAuthSkdInfoEntity.order_no,
                        wbFaceVerifyResult.sign?.toString() ?: "",
                        "0",
                        DeviceInfo.getHashedImei(MyApplication.getContext()) ?: "",
                        "", false)
            } else if (wbFaceVerifyResult.error.code == "41000") {
                "".showToast()
                return
            } else {
                // Runs before the request so authFailNum already includes this failure when
                // submitAuthResult compares it with 5. Example: with 4 stored failures this call
                // makes it 5, so the reason toast is suppressed and the dialog shows instead.
                onAuthFailed()
                submitAuthResult(mAuthSkdInfoEntity.order_no,
                        wbFaceVerifyResult.sign?.toString() ?: "",
                        wbFaceVerifyResult?.error?.code ?: "-1000",
                        DeviceInfo.getHashedImei(MyApplication.getContext()) ?: "",
                        wbFaceVerifyResult.error?.reason ?: "", true)
            }
        }
    }

    /**
     * Sends orderNo, sign, errorCode and imei to getRealnameResult; errorReason and isError are
     * used only here to choose which toast to show.
     */
    private fun submitAuthResult(orderNo: String, sign: String, errorCode: String, imei: String, errorReason: String, isError: Boolean) {
        createService(UserApi::class.java)
                .getRealnameResult(orderNo, sign, errorCode, imei)
                .bindLifecycle(this).subscribe({
                    if (it != null) {
                        // A response that is not successful shows its message for non-error
                        // results, or for error results while authFailNum is below 5; a null
                        // message shows nothing.
                        if (it.isSuccess()) {
                            if (it.data != null) {
                                // An is_auth of 1 is the only path that leaves this screen: it
                                // finishes and launches the success screen with the server's mIs18
                                // value.
                                if (it.data!!.is_auth == 1) {
                                    finish()
                                    AuthInfoSuccessActivity.launch(this, it.data!!.mIs18)
                                } else {
                                    // When not authenticated, an error result shows errorReason if
                                    // present and only while authFailNum is below 5; a non-error
                                    // result always shows a toast.
                                    if (isError) {
                                        if (authFailNum < 5) {
                                            if (!errorReason.isEmpty()) {
                                                "$errorReason".showToast()
                                            } else {
                                                "".showToast()
                                            }
                                        }
                                    } else "".showToast()
                                }
                            } else {
                                // Same toast choice as the not-authenticated case above, applied
                                // to a successful response without data.
                                if (isError) {
                                    if (authFailNum < 5) {
                                        if (!errorReason.isEmpty()) {
                                            "$errorReason".showToast()
                                        } else {
                                            "".showToast()
                                        }
                                    }
                                } else "".showToast()
                            }
                        } else if (authFailNum < 5 || !isError) it.message?.let { it.showToast() }
                    }
                }, {
                    if (isError) {
                        if (authFailNum < 5) {
                            if (!errorReason.isEmpty()) {
                                "$errorReason".showToast()
                                // Returning here skips the debug stack trace when a reason toast
                                // was shown.
                                return@subscribe
                            } else {
                                "".showToast()
                            }
                        }
                    } else "".showToast()
                    if (KGLog.isDebug()) {
                        it.printStackTrace()
                    }
                })
    }

    // Failed verifications are counted per user; from the fifth one on a contact dialog is shown.
    private fun onAuthFailed() {
        // The pre-increment raises the count on every call; the dialog also needs the activity to
        // be neither finishing nor destroyed, but the count is saved either way. Example: stored 7
        // becomes 8, the dialog shows and 8 is saved.
        if (++authFailNum >= 5 && !isFinishing && !isDestroyed) {
            val dialog = ConfirmDialog(this)
            dialog.setTitleText("")
            dialog.setMessage("" + MyApplication.getInstance().appConfigEntity.officeQQ)
            dialog.setCancelable(true)
            dialog.show()
        }
        SharedPrefsUtil.putSharedInt(this, KEY_AUTH_FAIL_NUM, authFailNum)
    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {

    }

    override fun beginAction() {

    }

    override fun createContetntView(): Int {
        return R.layout.activity_auth_info
    }

    companion object {
        /**
         * Combines a fixed prefix with MoeUserDao.getUserID(), evaluated once when the companion
         * object is initialized.
         */
        private val KEY_AUTH_FAIL_NUM = "authFailNum" + MoeUserDao.getUserID()

        fun launch(context: Context) {
            context.startActivity(Intent(context, AuthInfoActivity::class.java))
        }
    }

    /**
     * Hides the same lazily created loading dialog used by submitAuthInfo.
     */
    override fun doHideLoading() {
        newLoadingUtil.hideDialog()
    }


}
