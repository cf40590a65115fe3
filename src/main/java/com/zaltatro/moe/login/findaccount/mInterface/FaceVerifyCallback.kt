/*
 * Receives the face-verification result, possibly null, with its auth SDK init info, and a request
 * to hide loading.
 */
package com.zaltatro.moe.login.findaccount.mInterface

import com.zaltatro.moe.me.entity.AuthSDKInitInfoEntity
import com.webank.facelight.contants.WbFaceVerifyResult

interface FaceVerifyCallback {
    fun mWbFaceFinish(wbFaceVerifyResult: WbFaceVerifyResult?,mAuthSkdInfoEntity:AuthSDKInitInfoEntity)
    fun doHideLoading()

}
