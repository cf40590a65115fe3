package com.zaltatro.common.coroutines

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.SimpleLifecycleObserver
import android.view.View
import com.zaltatro.moe.base.ResponseWrapper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job

infix fun Job.autoDispose(view: View): AutoDisposeJob =
    AutoDisposeJob(view, this)

/**
 * With a null lifecycle nothing is registered and the job is not tied to any lifecycle.
 */
infix fun Job.bindLifecycle(lifecycle: Lifecycle?) {
    lifecycle?.addObserver(object : SimpleLifecycleObserver() {
        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            this@bindLifecycle.cancel()
        }
    })
}

/**
 * Any Throwable from block other than a cancellation, not only network errors, becomes a failed ApiResult whose code and
 * message come from the Throwable constructor.
 */
suspend fun <T> runSuspendCatching(block: suspend () -> ResponseWrapper<T>): ApiResult<T> {
    return try {
        val data = block()
        ApiResult(data)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        ApiResult(e)
    }
}
