/*
 * Passes each pre-bind entity to the callback and ties the subscription to a lifecycle. The
 * disposable stored in onSubscribe is disposed when the lifecycle reaches destroy, which cuts off
 * further emissions to this observer.
 */
package com.zaltatro.moe.login.findaccount

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.SimpleLifecycleObserver
import com.zaltatro.moe.login.findaccount.entity.FindAccountPreBindEntity
import com.zaltatro.moe.login.findaccount.mInterface.PreBindCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PreBindObserver(lifecycle: Lifecycle?, private val listener: PreBindCallback?)
    : Observer<FindAccountPreBindEntity> {
    private var disposable: Disposable? = null

    /**
     * With a null lifecycle no observer is registered, and nothing here ever disposes the
     * subscription.
     */
    init {
        lifecycle?.addObserver(object : SimpleLifecycleObserver() {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                // The null check covers a destroy that arrives before onSubscribe has stored the
                // disposable.
                disposable?.dispose()
            }
        })
    }

    override fun onError(e: Throwable) {
    }

    override fun onNext(t: FindAccountPreBindEntity) {
        listener?.onPreBindResult(t)
    }

    override fun onSubscribe(d: Disposable) {
        this.disposable = d
    }


    override fun onComplete() {
    }
}
