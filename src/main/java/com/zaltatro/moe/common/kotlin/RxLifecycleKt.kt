/*
 * Provides RxJava Observable extensions that run upstream work on the io scheduler, deliver
 * results on the Android main thread and tie the subscription to a lifecycle through AutoDispose.
 * It also has small integer offset helpers for matching callback codes. bindLifecycle returns a
 * proxy that the caller still has to subscribe. The callback variants all funnel into
 * bindLifecycleCallback, which subscribes at once with an observer that ResponseCallbacks builds
 * from a LogicCallback and a key. filterCode and filterErrorCode compare a code against fixed
 * offsets of a key.
 */
package com.zaltatro.moe.common.kotlin

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import com.jalratia.wsing.base.BaseLogic
import com.zaltatro.moe.net.ResponseCallbacks
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 自动dispose扩展函数。
 */
fun <T> Observable<T>.bindLifecycle(owner: LifecycleOwner): ObservableSubscribeProxy<T> {
    // The order matters: subscribeOn picks the thread for the source, and observeOn moves
    // emissions to the main thread before AutoDispose wraps them. Nothing runs until the returned
    // proxy is subscribed.
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner)))
}

fun <T> Observable<T>.bindOwnerCallback(
    owner: LifecycleOwner,
    logicCallback: BaseLogic.LogicCallback,
    callbackKey: Int
) {
    // Only reorders the arguments and takes the lifecycle from the owner.
    this.bindLifecycleCallback(owner.lifecycle, logicCallback, callbackKey)
}

/**
 * 包含绑定生命周期和callback
 */
fun <T> Observable<T>.bindLifecycleCallbackWithCode(
    lifecycle: Lifecycle?,
    callbackKey: Int,
    logicCallback: BaseLogic.LogicCallback
) {
    // Same as bindOwnerCallback but takes a nullable Lifecycle directly, with the key before the
    // callback.
    this.bindLifecycleCallback(lifecycle, logicCallback, callbackKey)
}

fun <T> Observable<T>.bindLifecycleCallback(
    lifecycle: Lifecycle?,
    logicCallback: BaseLogic.LogicCallback,
    callbackKey: Int
) {
    // A null lifecycle leaves no scope to dispose against, so a toast is shown and the Observable
    // is never subscribed, and the callback is never called.
    if (lifecycle == null) {
        "lifecycle数据异常".showToast()
        return
    }
    this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
        .subscribe(
            ResponseCallbacks.createObserver(
                logicCallback,
                callbackKey
            )
        )
}

// toCode 等于 code 的某个偏移值时返回 toCode，否则返回 0
fun filterCode(code: Int, toCode: Int): Int {
    // Example: code 1 with toCode 32503 matches the 32502 offset and returns 32503, while toCode
    // 500 matches none of 32503, 32502 or 405 and gives 0.
    return when {
        toCode == code.offsetBy32502() -> toCode
        toCode == code.offsetBy32501() -> toCode
        toCode == code.addOffset32501() -> toCode
        toCode == code.offsetBy404() -> toCode
        else -> 0
    }
}

fun Int.offsetBy200(): Int = this + 200
fun Int.offsetBy404(): Int = this + 404
fun Int.offsetBy32502(): Int = this + 32502
fun Int.offsetBy32501(): Int = this + 32501
fun Int.addOffset32501(): Int = this + 32501

/** Returns code when it is a network or server error code of this key, otherwise 0. */
fun Int.filterErrorCode(code: Int): Int =
    if (code == this.offsetBy32502() || code == this.offsetBy32501()) code else 0
