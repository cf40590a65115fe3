/*
 * Use case that by default subscribes on the io scheduler and observes on the Android main thread.
 * It can be tied to one lifecycle at a time, and destroying that lifecycle calls cancel.
 */
package com.zaltatro.moe.base.usecase

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.SimpleLifecycleObserver
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class BaseUseCase<T, in Params> : BaseUseCase2<T, Params> {

    private var lifecycle: Lifecycle? = null
    private var lifecycleObserver: LifecycleObserver? = null

    constructor() : super(Schedulers.io(), AndroidSchedulers.mainThread()) {
    }

    constructor(subscribeOn: Scheduler, observeOn: Scheduler) : super(subscribeOn, observeOn) {
    }

    /**
     * Moves the single observer from the old lifecycle to the new one; null only detaches it, and
     * passing the current lifecycle does nothing, so the observer is never added twice.
     */
    fun setLifecycle(lifecycle: Lifecycle?) {
        if (this.lifecycle === lifecycle) {
            return
        }
        if (this.lifecycle != null) {
            this.lifecycle!!.removeObserver(getLifecycleObserver())
        }
        this.lifecycle = lifecycle
        if (this.lifecycle != null) {
            this.lifecycle!!.addObserver(getLifecycleObserver())
        }
    }

    // Lazily created observer that cancels the use case when the lifecycle is destroyed
    private fun getLifecycleObserver(): LifecycleObserver {
        // Created once and then reused, so removeObserver receives the same instance that
        // addObserver was given.
        if (lifecycleObserver == null) {
            lifecycleObserver = object : SimpleLifecycleObserver() {

                override fun onDestroy(owner: LifecycleOwner) {
                    this@BaseUseCase.cancel()
                }
            }
        }
        return lifecycleObserver!!
    }
}
