/*
 * Adds an error hook to the face SDK result listener, called when SDK login fails.
 */
package com.zaltatro.moe.utils.face

import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener

abstract interface FaceVerifyCallback: WbCloudFaceVeirfyResultListener {
    fun onVerifyError(wbFaceError: WbFaceError?)
}
