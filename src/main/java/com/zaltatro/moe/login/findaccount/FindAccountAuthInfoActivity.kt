/*
 * Confirms an account's owner by real name and ID number, then by face verification. Tapping
 * submit asks for camera permission, requests face-verification init data from the server and
 * launches the face helper. FaceVerifyResultCallback routes the outcome back into mWbFaceFinish,
 * which submits the order number and signature for server confirmation. When the server reports
 * is_auth equal to 1, the token returns to the caller with RESULT_OK. The loading dialog opens
 * before the init request; it is hidden when that request ends and again through doHideLoading
 * when verification finishes. Both network calls are bound to this screen's lifecycle.
 */
package com.zaltatro.moe.login.findaccount

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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
import com.zaltatro.moe.analytics.ClickTracker
import com.zaltatro.moe.common.createService
import com.zaltatro.moe.common.kotlin.bindLifecycle
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.login.findaccount.mInterface.FaceVerifyCallback
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.AuthSDKInitInfoEntity
import com.zaltatro.moe.utils.ProgressDialogManager
import com.zaltatro.moe.utils.face.FaceVerifyHelper
import com.webank.facelight.contants.WbFaceVerifyResult
import kotlinx.android.synthetic.main.activity_auth_info_find_account.*
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode
import com.zaltatro.moe.common.kotlin.showToast

class FindAccountAuthInfoActivity : SingBaseCompatActivity(), FaceVerifyCallback {

    /**
     * Lazy without synchronization, so it must only be touched from one thread, here the UI
     * thread.
     */
    private val newLoadingUtil: ProgressDialogManager by lazy(LazyThreadSafetyMode.NONE) {
        ProgressDialogManager(this@FindAccountAuthInfoActivity)
    }

    private val mUserAPI: UserApi by lazy(LazyThreadSafetyMode.NONE) {
        createService(UserApi::class.java)
    }

    /**
     * Compared against 5 in submitAuth. It starts at -10000 and nothing here changes it, so those
     * checks always pass.
     */
    private var authFailNum = -10000


    override fun creatLogic(): BaseLogic {
        return newFindAccountLogic()
    }

    protected fun newFindAccountLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    override fun findViews() {
        initTitleBar()
        // Back leaves with RESULT_CANCELED, so the caller gets no token.
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setResult(RESULT_CANCELED)
                finish()
            }

        })

    }

    override fun initViews() {
        titleText.text = ""
        name_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            // Any edit to the name re-evaluates whether submit is allowed.
            override fun afterTextChanged(p0: Editable?) {
                updateSubmitButton()
            }
        })

        id_card_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            // The clear icon is hidden with invisibility rather than removal, so the layout does
            // not shift as text appears or disappears.
            override fun afterTextChanged(editable: Editable?) {
                if ((editable?.length?:0) > 0) {
                    id_card_clean_iv.setVisible()
                } else {
                    id_card_clean_iv.setInvisible()
                }
                updateSubmitButton()
            }
        })
    }

    /**
     * Uses raw, untrimmed lengths, so a field of only spaces still enables the button.
     * requestAuthInfo trims and checks again. A disabled button is dimmed to alpha 0.45.
     */
    private fun updateSubmitButton() {
        if (name_et.length() > 0 && id_card_et.length() > 0) {
            submit_btn.isEnabled = true
            submit_btn.alpha = 1.0f
        } else {
            submit_btn.isEnabled = false
            submit_btn.alpha = 0.45f
        }
    }

    override fun addListeners() {
        id_card_clean_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                id_card_et.setText("")
            }
        })
        //点击人脸验证按钮
        submit_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // startAuth is reached either through onGranted or when this call returns true. A
                // denial does nothing.
                val checkResult = PermissionUtils.requestPermissions(this@FindAccountAuthInfoActivity, PermissionConstants.CAMERA,
                    getString(R.string.req_permission_camera_tips),
                    getString(R.string.req_permission_use_camera_tips),
                    "",object: PermissionUtils.PermissionCallback {
                        override fun onGranted() {
                            startAuth()
                        }

                        override fun onDenied() {

                        }
                    }
                )
                if (checkResult) startAuth()
            }
        })
    }
    private fun startAuth() {
        requestAuthInfo()
        // The click is tracked right after the request is issued, before any response arrives.
        ClickTracker.sendClick20157()
    }
    private fun requestAuthInfo() {
        val realName = name_et.text.toString().trim()
        val idcardNo = id_card_et.text.toString().trim()
        // A field that is empty after trimming stops here with a toast, before any dialog or
        // request.
        if (realName.isEmpty()) {
            showToast("")
            return
        }
        if (idcardNo.isEmpty()) {
            showToast("")
            return
        }

        // The network check comes before showDialog, so the dialog is never left open when
        // offline.
        if (!NetworkUtils.isNetWorkUsable(MyApplication.getContext())) {
            "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528".showToast()
            return
        }

        newLoadingUtil.showDialog()
        // A null hashed IMEI becomes an empty string, so the API always receives a non-null value.
        var imei = DeviceInfo.getHashedImei(MyApplication.getContext())
        if (imei == null) {
            imei = ""
        }

        mUserAPI.origAccountRealInfo(idcardNo, realName, imei)
            .doFinally {
                newLoadingUtil.hideDialog()
            }
            .bindLifecycle(this)
            .subscribe({
                if (it != null) {
                    if (it.isSuccess() && it.data != null) {
                        // The same entity is passed to the helper and captured in the callback.
                        // This way mWbFaceFinish later gets the order number that belongs to this
                        // verification.
                        FaceVerifyHelper.startFaceVerify(
                            this@FindAccountAuthInfoActivity,
                            it.data,
                            FaceVerifyResultCallback(it.data, WeakReference(this@FindAccountAuthInfoActivity))
                        )
                    } else {
                        // A null response body is ignored silently; only a non-null failure shows
                        // its message.
                        showToast(it?.message)
                    }
                }
            }, {
                // The stack trace is printed only in debug builds; the user always sees a toast.
                if (KGLog.isDebug()) {
                    it.printStackTrace()
                }
                newLoadingUtil.hideDialog()
                "".showToast()

            })
    }


    override fun beginAction() {
    }

    override fun createContetntView(): Int {
        return R.layout.activity_auth_info_find_account
    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {

    }

    override fun getCreateData(data: Intent?) {

    }

    /**
     *微专业结束返回的数据
     *@param wbFaceVerifyResult 微专业返回的结果
     *@param mAuthSkdInfoEntity 初始化时的参数实体
     */
    override fun mWbFaceFinish(
        wbFaceVerifyResult: WbFaceVerifyResult?,
        mAuthSkdInfoEntity: AuthSDKInitInfoEntity
    ) {
        // The entity parameter is non-null by type, so in practice only the result is checked
        // here.
        if (wbFaceVerifyResult != null && mAuthSkdInfoEntity != null) {
            // On success the result type sent is "0" and authResult is false. authResult is true
            // only for failed face verification, and it chooses which toast appears when the
            // server does not confirm.
            if (wbFaceVerifyResult.isSuccess) {//人脸验证成功，调用自己的服务端结果获取接口接口获取结果，查询是否成功
                var imei = DeviceInfo.getHashedImei(MyApplication.getContext())
                if (imei == null) {
                    imei = ""
                }
                submitAuth(
                    mAuthSkdInfoEntity.order_no,
                    wbFaceVerifyResult.sign?.toString()?:"",
                    "0",
                    imei, "", false
                )
            } else {
                val error = wbFaceVerifyResult.error
                // An error code of "41000" ends the flow with a toast and submits nothing.
                if (error.code == "41000") {
                    "".showToast()
                    return
                }
                var imei = DeviceInfo.getHashedImei(MyApplication.getContext())
                if (imei == null) {
                    imei = ""
                }
                // Other failures are still submitted, with the error code (or "-1000" when none)
                // and the reason kept for the toast.
                submitAuth(
                    mAuthSkdInfoEntity.order_no,
                    wbFaceVerifyResult.sign?.toString()?:"",
                    wbFaceVerifyResult.error?.code ?: "-1000",
                    imei, wbFaceVerifyResult.error?.reason?:"", true
                )
            }
        }
    }


    /**
     * Sends orderNo, sign, resultType and imei to the server. Only a success response whose data
     * has is_auth equal to 1 finishes with RESULT_OK and the token under "KEY_AUTH_TOKEN". Every
     * other path stays on screen and shows a toast. A failed face attempt shows its reason when
     * one exists, and a successful attempt shows a generic toast.
     */
    private fun submitAuth(orderNo: String, sign: String, resultType: String, imei: String, authFailReason: String, authResult: Boolean) {
        mUserAPI.origAccountRealVerify(orderNo, sign, resultType, imei)
            .bindLifecycle(this)
            .subscribe({
                if (it != null) {
                    if (it.isSuccess()) {
                        val authEntity = it.data
                        if (authEntity != null) {
                            // Example: is_auth 0 after a failure with reason "timeout" toasts that
                            // reason, because authFailNum is below 5.
                            if (authEntity.is_auth == 1) {
                                val intent = Intent()
                                intent.putExtra("KEY_AUTH_TOKEN",authEntity.token)
                                setResult(RESULT_OK, intent)
                                finish()
                            } else {
                                if (authResult) {
                                    if (authFailNum < 5) {
                                        if (authFailReason.isNotEmpty()) {
                                            ("" + authFailReason).showToast()
                                        } else {
                                            "".showToast()
                                        }
                                    }
                                } else {
                                    "".showToast()
                                }
                            }
                        } else {
                            if (authResult) {
                                if (authFailNum < 5) {
                                    if (authFailReason.isNotEmpty()) {
                                        ("" + authFailReason).showToast()
                                    } else {
                                        "".showToast()
                                    }
                                }
                            } else {
                                "".showToast()
                            }
                        }
                    } else {
                        // The server message is shown when authFailNum is below 5 or the face step
                        // succeeded. A null message shows nothing.
                        if (authFailNum < 5 || !authResult) {
                            val message = it.message
                            if (message != null) {
                                message.showToast()
                            }
                        }
                    }
                }
            }, {
                // On a network error, face failures with a reason toast it and return early at
                // 346, skipping the debug stack trace below.
                if (authResult) {
                    if (authFailNum < 5) {
                        if (authFailReason.isNotEmpty()) {
                            ("" + authFailReason).showToast()
                            return@subscribe
                        } else {
                            "".showToast()
                        }
                    }
                } else {
                    "".showToast()
                }
                if (KGLog.isDebug()) {
                    it.printStackTrace()
                }
            })
    }

    /**
     * Called from FaceVerifyResultCallback when verification errors or finishes.
     */
    override fun doHideLoading() {
        newLoadingUtil.hideDialog()
    }
}
