/*
 * Guards the crowdfunding flow behind phone binding, real-name verification and an age check, and
 * starts the face-verification SDK. startRaise stores trainId and raiseFrom in shared fields and
 * then opens the crowdfunding page or calls raiseByAuthType, which asks the server for real-name
 * status and formats the URL from those same fields. startFaceVerify builds the SDK bundle and
 * initialises the SDK, after which FaceLoginListener starts verification or sends the error to the
 * caller's FaceVerifyCallback.
 */
package com.zaltatro.moe.utils.face

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.os.Bundle

import com.zaltatro.apmlib.common.NetworkUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.kotlin.bindLifecycle
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.showTipsDialog
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.AuthEntity
import com.zaltatro.moe.me.entity.AuthSDKInitInfoEntity
import com.zaltatro.moe.me.entity.BindInfoEntity
import com.zaltatro.moe.me.ui.AuthInfoActivity
import com.zaltatro.moe.me.ui.ChangeBindPhoneActivity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.ui.FaceVerifyStatus

import io.reactivex.functions.Consumer

import java.lang.ref.WeakReference

object FaceVerifyHelper {
    /**
     * Written by startRaise and read by raiseByAuthType; because they belong to a singleton, they
     * keep the last values written or their initial values.
     */
    private var trainId = ""
    private var raiseFrom = ""
    /**
     * authType 1 opens the real-name form or reports that it is done, authType 2 asks for
     * verification or opens crowdfunding, and any other value does nothing after the request.
     */
    fun raiseByAuthType(context: Context, owner: LifecycleOwner, authType: Int) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            "当前网络不可用".showToast()
            return
        }
        // Here the server's is_auth value decides the branch, not the cached user record.
        RetrofitApiClient.getInstance().createService(UserApi::class.java).getRealname().bindLifecycle(owner)
                .subscribe(Consumer<ResponseWrapper<AuthEntity>> { wrapper ->
                    if (wrapper == null || wrapper.data == null) {
                        return@Consumer
                    }
                    if (wrapper.data.is_auth == 0) {
                        if (authType == 1) {
                            AuthInfoActivity.launch(context)
                        } else if (authType == 2) {
                            "发起众筹前，请先实名认证".showTipsDialog(context, object : ConfirmDialog.ConfirmListener {
                                override fun onConfirm() {
                                    AuthInfoActivity.launch(context)
                                }
                            })
                        }
                    } else if (authType == 1) {
                        "已经实名认证".showToast()
                    } else if (authType == 2) {
                        // When the server reports the age check as passed, trainId and raiseFrom
                        // are passed in that order as the URL's format arguments.
                        if (wrapper.data.isBig18m()) {
                            H5Activity.startActivity(context, String.format(AppConstants.CROWDFUNDING_INDEX_URL, *arrayOf<Any>(this.trainId, this.raiseFrom)), "")
                        } else {
                            getStringRes(R.string.wish_is18_tips).showToast()
                        }
                    }
                }, Consumer { "请求异常，请稍后再试".showToast() })
    }

    /**
     * The fields must be set before any branch runs, since raiseByAuthType reads them later.
     */
    fun startRaise(context: Context, owner: LifecycleOwner, trainId: String, raiseFrom: String) {
        this.trainId = trainId
        this.raiseFrom = raiseFrom
        // If no phone is bound, checkMobileBound has already shown its dialog and the flow stops
        // here.
        if (!checkMobileBound(context, "发起众筹前，请先绑定手机")) {
            return
        }
        val userEntity = MoeUserDao.getMoeUserEntity()
        // A cached value of 0 or less leads to the server check with authType 2, while a positive
        // value skips the request.
        if (userEntity.getIs_realname() <= 0) {
            raiseByAuthType(context, owner, 2)
        } else if (MoeUserDao.getMoeUserEntity().getmIs18() > 0) {
            H5Activity.startActivity(context, String.format(AppConstants.CROWDFUNDING_INDEX_URL, *arrayOf<Any>(this.trainId, raiseFrom)), "")
        } else {
            getStringRes(R.string.wish_is18_tips).showToast()
        }
    }

    /**
     * Returns true when the cached record shows a bound phone; otherwise it shows tips in a dialog
     * and returns false at once, without waiting for the user to answer.
     */
    fun checkMobileBound(context: Context, tips: String): Boolean {
        if (MoeUserDao.getMoeUserEntity().getIs_mobile_bind() <= 0) {
            tips.showTipsDialog(context, object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    val entity = BindInfoEntity()
                    entity.setBind_info(BindInfoEntity.BindInfoBean())
                    // Confirming opens phone binding from the application's current activity with
                    // an empty BindInfoBean, and nothing opens if there is no current activity.
                    val currentActivity = MyApplication.getInstance().getCurrentActivity()
                    if (currentActivity != null) {
                        ChangeBindPhoneActivity.startActivity((currentActivity as Context), entity)
                    }
                }
            })
            return false
        }
        return true
    }

    /**
     * Works the same way as checkMobileBound but for real-name status, and confirming opens the
     * real-name form.
     */
    fun checkRealNameBound(context: Context, tips: String): Boolean {
        if (MoeUserDao.getMoeUserEntity().getIs_realname() <= 0) {
            tips.showTipsDialog(context, object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    AuthInfoActivity.launch(context)
                }
            })
            return false
        }
        return true
    }

    /**
     * Only initialises the SDK; verification itself starts in FaceLoginListener after login
     * succeeds.
     */
    fun startFaceVerify(context: Context, mAuthSkdInfoEntity: AuthSDKInitInfoEntity, listener: FaceVerifyCallback) {
        val mode: FaceVerifyStatus.Mode
        val bundle = Bundle()
        // verify_mod values 0, 1 and 2 map to REFLECTION, ACT and NUM, and any other value, such
        // as 5, falls back to ACT.
        when (mAuthSkdInfoEntity.verify_mod) {
            0 -> mode = FaceVerifyStatus.Mode.REFLECTION
            1 -> mode = FaceVerifyStatus.Mode.ACT
            2 -> mode = FaceVerifyStatus.Mode.NUM
            else -> mode = FaceVerifyStatus.Mode.ACT
        }
        var licence = mAuthSkdInfoEntity.license
        // An empty license is replaced with a fixed fallback before InputData is built.
        if (licence.isEmpty()) {
            licence = "YOUR_FACE_SDK_LICENSE"
        }
        // InputData takes its arguments by position, so the order of these server fields matters.
        bundle.putSerializable("inputData", WbCloudFaceVerifySdk.InputData(mAuthSkdInfoEntity.face_id,
                mAuthSkdInfoEntity.order_no, mAuthSkdInfoEntity.app_id, mAuthSkdInfoEntity.version,
                mAuthSkdInfoEntity.nonce, mAuthSkdInfoEntity.user_id, mAuthSkdInfoEntity.sign, mode, licence))
        // Options are passed under plain string keys, so their spelling must match what the SDK
        // reads.
        bundle.putBoolean("showSuccessPage", false)
        bundle.putBoolean("showFailPage", false)
        bundle.putString("colorMode", "white")
        bundle.putString("compareType", "idCard")
        bundle.putBoolean("videoUpload", true)
        bundle.putBoolean("videoCheck", false)
        bundle.putBoolean("enableCloseEyes", true)
        bundle.putBoolean("playVoice", false)
        // The SDK gets the application context, while the listener keeps only a weak reference to
        // the caller's context.
        WbCloudFaceVerifySdk.getInstance().initSdk(context.getApplicationContext(), bundle, FaceLoginListener(listener, WeakReference<Context>(context)))
    }

    /**
     * Connects SDK login to verification and holds the context weakly so that a finished activity
     * can be collected.
     */
    class FaceLoginListener(private val listener: FaceVerifyCallback, private val contextRef: WeakReference<Context>) : WbCloudFaceVeirfyLoginListner {

        override fun onLoginSuccess() {
            // The caller's listener receives the verification results, since FaceVerifyCallback
            // extends the result listener.
            WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(this.contextRef.get(), listener as WbCloudFaceVeirfyResultListener)
        }

        override fun onLoginFailed(wbFaceError: WbFaceError?) {
            // A null error is ignored; otherwise a non-null reason is shown as a toast, and
            // onVerifyError always receives the error.
            if (wbFaceError != null) {
                val msg = wbFaceError.reason
                if (msg != null) {
                    msg.showToast()
                }
                listener.onVerifyError(wbFaceError)
            }
        }
    }
}
