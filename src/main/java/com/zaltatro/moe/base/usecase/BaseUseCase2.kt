/*
 * Base for use cases: a subclass supplies the Observable through buildObservable, and execute
 * subscribes it on subscribeScheduler, delivers results on observeScheduler and keeps the
 * subscription so that cancel can dispose it.
 */
package com.zaltatro.moe.base.usecase

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

abstract class BaseUseCase2<T, in Params>(private val subscribeScheduler: Scheduler, private val observeScheduler: Scheduler) {
    private val disposables = CompositeDisposable()

    fun execute(observer: DisposableObserver<in T>, params: Params) {
        val x = buildObservable(params)
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
                .subscribeWith(observer)
        addDisposable(x)
    }

    abstract fun buildObservable(params: Params): Observable<T>

    fun cancel() {
        // Once disposed, the composite stays disposed, so RxJava disposes any observer that a
        // later execute call adds.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    private fun addDisposable(d: Disposable) {
        disposables.add(d)
    }
}
