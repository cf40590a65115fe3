package com.zaltatro.moe.base.usecase

import io.reactivex.observers.c_2

abstract class ObserverUseCase<T> : BaseUseCase<T, ObserverUseCase.NoParams>() {

    fun execute(observer: c_2<T>) {
        execute(observer, NoParams)
    }

    /**
     * Stands in as params for use cases that take no input.
     */
    object NoParams
}
