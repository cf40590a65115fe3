/*
 * Compresses one image file with Luban when subscribed, then emits the result as a single item
 * followed by completion.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.framework.luban.Luban
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.utils.AppConstants
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

internal class CompressEmitter(private val source: File) : ObservableOnSubscribe<File> {

    override fun subscribe(it: ObservableEmitter<File>) {
        val file = Luban.with(MyApplication.getContext()).ignoreBy(AppConstants.COMPRESS_IGNORE_SIZE).get(source.absolutePath)
        // Compression runs synchronously first, and nothing is emitted if the subscriber disposed
        // meanwhile.
        if (!it.isDisposed) {
            it.onNext(file)
            it.onComplete()
        }
    }

}
