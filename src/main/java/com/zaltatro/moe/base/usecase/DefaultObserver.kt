package com.zaltatro.moe.base.usecase

import io.reactivex.observers.c_2

/**
 * Every callback is a no-op, so errors are dropped unless a subclass overrides onError.
 */
open class DefaultObserver<T> : c_2<T>() {

    override fun onComplete() {
    }

    override fun onNext(t: T) {
    }

    override fun onError(e: Throwable) {
    }
}
