/*
 * Bridges ImageUploader callbacks onto an ObservableEmitter. A non-empty URL is emitted and then
 * completed, while an empty URL or a failure becomes a MoeException. Nothing is emitted once the
 * subscriber has disposed.
 */
package com.zaltatro.moe.me.logic

import android.text.TextUtils
import com.zaltatro.moe.common.MoeException
import com.zaltatro.moe.utils.ImageUploader
import io.reactivex.ObservableEmitter

class UploadCallbackImpl(private val emitter: ObservableEmitter<String>) : ImageUploader.UploadCallback {

    override fun onSuccess(url: String?) {
        if (emitter.isDisposed) return
        if (TextUtils.isEmpty(url)) {
            emitter.onError(MoeException("上传失败，请稍后再试"))
        } else {
            emitter.onNext(url!!)
            emitter.onComplete()
        }
    }

    override fun onFailure(errorMsg: String?) {
        if (emitter.isDisposed) return
        emitter.onError(MoeException(errorMsg.orEmpty()))
    }
}
