/*
 * An observer with empty callbacks, so subclasses override only the events they need.
 */
package com.zaltatro.moe.base.usecase

import io.reactivex.observers.DisposableObserver

open class DefaultObserver<T> : DisposableObserver<T>() {

    override fun onComplete() {
    }

    override fun onNext(t: T & Any) {
    }

    override fun onError(e: Throwable) {
    }
}
