/*
 * Adapts ImageUploader to RxJava. Each subscription starts one upload of the file and hands the
 * emitter to UploadCallbackImpl, which emits the result.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.utils.ImageUploader
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

class ImageUploadSource(private val file: File) : ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        ImageUploader.getInstance().uploadAndNotify(file, UploadCallbackImpl(emitter))
    }
}
