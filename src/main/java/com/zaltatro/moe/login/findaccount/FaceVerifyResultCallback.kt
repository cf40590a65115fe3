/*
 * Forwards face-verification outcomes to a screen held only weakly, so the screen can still be
 * collected. Errors just hide its loading; a non-null result also delivers the result with the
 * init entity.
 */
package com.zaltatro.moe.login.findaccount

import com.zaltatro.moe.login.findaccount.mInterface.FaceVerifyCallback
import com.zaltatro.moe.me.entity.AuthSDKInitInfoEntity
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.contants.WbFaceVerifyResult
import java.lang.ref.WeakReference

/**
 * 人脸返回的结果
 * */
class FaceVerifyResultCallback(private val mAuthSkdInfoEntity: AuthSDKInitInfoEntity,private val mWbFaceFinish:WeakReference<FaceVerifyCallback>) : com.zaltatro.moe.utils.face.FaceVerifyCallback {

    override fun onVerifyError(wbFaceError: WbFaceError?) {
        mWbFaceFinish.get()?.doHideLoading()
    }

    override fun onFinish(wbFaceVerifyResult: WbFaceVerifyResult?) {
        // A null result does nothing, so any loading indicator stays shown.
        if (wbFaceVerifyResult != null) {
            mWbFaceFinish.get()?.doHideLoading()
            mWbFaceFinish.get()?.mWbFaceFinish(wbFaceVerifyResult, mAuthSkdInfoEntity)
        }
    }
}
