/*
 * Subscribes an Observable's work on the io scheduler, delivers results on the main thread, and
 * ties disposal to the owner's lifecycle through AutoDispose's scope provider.
 */
package com.zaltatro.moe.utils

import android.arch.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxAutoDispose {

    fun <T> bindLifecycle(
            observable: Observable<T>,
            owner: LifecycleOwner)
            = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner)))

}
