/*
 * Runs a suspend request in a new MainScope coroutine and passes its outcome to an optional
 * callback. The returned Job is tied to a View through autoDispose or to a Lifecycle through
 * bindLifecycle, so the request is cancelled along with its owner. The UiGeterCallback overload
 * receives the outcome converted by toUIGeter. The ResultCallback overload receives whatever
 * getData returns from the caught result, which can be null.
 */
package com.zaltatro.moe.common.kotlin.coroutines

import android.arch.lifecycle.Lifecycle
import android.view.View
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.common.coroutines.autoDispose
import com.zaltatro.common.coroutines.bindLifecycle
import com.zaltatro.common.coroutines.runSuspendCatching
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Launches a request on the main scope and cancels it together with the given [View] or [Lifecycle].
 */
object CoroutineAutoDispose {
    fun <T> autoDispose(
            autoDisposable: Any,
            reqBack: UiGeterCallback?,
            call: suspend () -> ResponseWrapper<T>
    ) {
        // Any owner that is neither a View nor a Lifecycle takes the empty branch, so nothing is
        // launched and the callback never fires.
        when (autoDisposable) {
            is View -> launchWithCallback(reqBack, call) autoDispose autoDisposable
            is Lifecycle -> launchWithCallback(reqBack, call) bindLifecycle autoDisposable
            else -> {}
        }
    }

    /**
     * Each call creates its own MainScope, so only the View or Lifecycle binding cancels the Job;
     * the callback runs on the main dispatcher.
     */
    private fun <T> launchWithCallback(
            reqBack: UiGeterCallback?,
            call: suspend () -> ResponseWrapper<T>
    ) = MainScope().launch {
        // The outcome of call, as wrapped by runSuspendCatching, is turned into a UIGeter before
        // it is delivered.
        val uiGeter = runSuspendCatching {
            call()
        }.toUIGeter()
        reqBack?.onResult(uiGeter)
    }

    fun <T> autoDispose(
            autoDisposable: Any,
            reqBack: ResultCallback<T>?,
            call: suspend () -> ResponseWrapper<T>
    ) {
        when (autoDisposable) {
            is View -> launchWithCallback(reqBack, call) autoDispose autoDisposable
            is Lifecycle -> launchWithCallback(reqBack, call) bindLifecycle autoDisposable
            else -> {}
        }
    }

    private fun <T> launchWithCallback(
            reqBack: ResultCallback<T>?,
            call: suspend () -> ResponseWrapper<T>
    ) = MainScope().launch {
        val resultResponse = runSuspendCatching {
            call()
        }
        // A null reqBack still runs the request; only the delivery is skipped.
        reqBack?.onResult(resultResponse.getData())
    }
}
