/*
 * Runs an Alipay payV2 request off the main thread and delivers the outcome to a PayCallback
 * through a Handler. pay hands the work to the executor, which is AsyncTask's serial executor by
 * default. The task posts the raw result map together with the callback as a Pair, and PayHandler
 * maps resultStatus to success, pending or failure. The activity is held weakly, so if it is gone
 * when the task runs, nothing is posted and no callback fires.
 */
package com.zaltatro.moe.pay.alipay

import android.app.Activity
import android.os.AsyncTask
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/**
 * function：使用 Handler 包装
 */
class AlipayPayer(
        activity: Activity,
        private val executor: Executor = AsyncTask.SERIAL_EXECUTOR
) {
    companion object {
        private const val SDK_PAY_FLAG = 1
    }

    /**
     * A weak reference means a queued payment does not keep the activity reachable.
     */
    private val activityRef = WeakReference(activity)
    private val handler = PayHandler()

    @Suppress("UNCHECKED_CAST")
    class PayHandler : Handler() {
        override fun handleMessage(msg: Message) {
            msg.takeIf { it.what == SDK_PAY_FLAG }?.let {
                val resultObj = it.obj as? Pair<*, *>
                resultObj?.let {
                    val result = PayResult(it.first as Map<String, String>?)
                    val callback = it.second as PayCallback?
                    when (result.resultStatus) {
                        "9000" -> callback?.onPaySuccess(result) // 支付成功
                        "8000", "6004" -> callback?.onPayPending(result) // 用于获取付款结果
                        else -> callback?.onPayFailure(result) // 支付失败
                    }
                }
            }
        }
    }

    /**
     * 支付回调
     */
    interface PayCallback {
        /**
         * 支付成功
         */
        fun onPaySuccess(result: PayResult)

        /**
         * 支付失败
         */
        fun onPayFailure(result: PayResult)

        /**
         * 用于获取付款结果
         */
        fun onPayPending(result: PayResult)
    }

    /**
     * 调用支付
     */
    fun pay(orderInfo: String?, callback: PayCallback?) {
        // Null or empty order info is ignored without any callback.
        orderInfo?.takeIf { !it.isEmpty() }?.let {
            executor.execute {
                activityRef.get()?.let {
                    val alipay = PayTask(it)
                    val result = alipay.payV2(orderInfo, true)
                    // The literal what value 1 equals SDK_PAY_FLAG, which is the only value
                    // handleMessage accepts.
                    Message.obtain(handler, 1, Pair(result, callback)).sendToTarget()
                }
            }
        }
    }
}
