/*
 * Uploads an image file and emits its URL. By default the file is first compressed through
 * ImageCompressUseCase.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.base.usecase.BaseUseCase
import io.reactivex.Observable
import java.io.File

class UploadImageUseCase : BaseUseCase<String, UploadImageUseCase.UploadParams>() {
    override fun buildObservable(params: UploadParams): Observable<String> {
        val file = params.file
        // With fallback, a compression error is replaced by the original file, so the uncompressed
        // image is uploaded. Without fallback, the error ends the stream before any upload.
        if (params.compressed) {
            return ImageCompressUseCase().buildObservable(file).run {
                if (params.fallback) {
                    return@run onErrorReturnItem(file)
                }
                return@run this
            }.flatMap {
                uploadImage(it)
            }
        }

        return uploadImage(file)
    }

    private fun uploadImage(file: File): Observable<String> {
        return Observable.create(ImageUploadSource(file))
    }

    class UploadParams(internal val file: File, internal val compressed: Boolean = true, internal val fallback: Boolean = true)
}
