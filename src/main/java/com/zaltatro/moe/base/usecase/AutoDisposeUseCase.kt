/*
 * Use case that registers itself on the given lifecycle when constructed and calls cancel on
 * ON_DESTROY. The constructor taking only a lifecycle keeps BaseUseCase's io and main-thread
 * schedulers.
 */
package com.zaltatro.moe.base.usecase

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.Scheduler

abstract class AutoDisposeUseCase<T, in Params> : BaseUseCase<T, Params>, LifecycleObserver {

    constructor(lifecycle: Lifecycle) : super() {
        lifecycle.addObserver(this)
    }

    constructor(subscribeOn: Scheduler, observeOn: Scheduler, lifecycle: Lifecycle) : super(subscribeOn, observeOn) {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun autoDispose() {
        cancel()
    }
}
