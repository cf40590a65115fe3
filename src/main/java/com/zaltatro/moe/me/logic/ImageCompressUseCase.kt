/*
 * Wraps CompressEmitter in a cold Observable, so compression runs again on each subscription.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.base.usecase.BaseUseCase
import io.reactivex.Observable
import java.io.File

class ImageCompressUseCase : BaseUseCase<File, File>() {

    override fun buildObservable(params: File): Observable<File> {
        return Observable.create(CompressEmitter(params))
    }

}
