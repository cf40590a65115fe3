/*
 * Swallows RxJava stream errors as a Consumer, printing the stack trace only when KGLog debug mode
 * is on and otherwise dropping the error silently.
 */
package com.zaltatro.moe.community.utils

import com.zaltatro.framework.component.debug.KGLog

import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(t: Throwable) {
        if (KGLog.isDebug()) {
            t.printStackTrace()
        }
    }
}
