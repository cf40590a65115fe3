/*
 * Use case without parameters; its execute passes the shared NoParams object as Params.
 */
package com.zaltatro.moe.base.usecase

import io.reactivex.observers.DisposableObserver

abstract class ObserverUseCase<T> : BaseUseCase<T, ObserverUseCase.NoParams>() {

    fun execute(observer: DisposableObserver<T>) {
        execute(observer, NoParams)
    }

    object NoParams
}
