/*
 * Loads invite info from the server, hands it to an optional caller callback and, when
 * enable_invited is positive and is_fill_code is 0, queues an invite dialog with the activity's
 * layer manager. A separate countdown ticks once per second on the main looper and writes the
 * remaining count to shared preferences, so a later start resumes from it. The companion flags are
 * shared by every instance. inviteShowing limits the dialog request to one per process, and
 * inviteDialogDisplayed stops the countdown.
 */
package com.zaltatro.moe.me.util

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.os.Handler
import android.os.Looper
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.kotlin.bindLifecycle
import com.zaltatro.moe.common.layer.DialogLayerRequest
import com.zaltatro.moe.common.layer.LayerManager
import android.app.Dialog
import com.zaltatro.moe.common.layer.Provider
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.dialog.InviteDialog
import com.zaltatro.moe.me.entity.InviteInfoEntity
import io.reactivex.functions.Consumer

class InviteHelper {

    companion object {
        var inviteDialogDisplayed = false

        private var inviteShowing = false

        @JvmField
        var inviteEnabled = false


        /**
         * A single Handler instance, so removeCallbacksAndMessages in startCountDown clears any
         * earlier countdown posted through it.
         */
        private val mainHandler by lazy {
            Handler(Looper.getMainLooper())
        }
    }


    private val inviteService: UserApi by lazy {
        RetrofitApiClient.getInstance().createService(UserApi::class.java)
    }


    /**
     * The subscription is tied to owner's lifecycle through bindLifecycle. Errors go to
     * NoOpErrorConsumer and are dropped, so the consumer only ever sees data from a successful
     * response.
     */
    fun fetchInviteInfo(
        activity: Activity, owner: LifecycleOwner, consumer: ((InviteInfoEntity) -> Unit)?) {
        inviteService.getInviteInfo()
            .bindLifecycle(owner)
            .subscribe(InviteInfoCallback(this, consumer, activity), NoOpErrorConsumer)
    }

    private class InviteInfoCallback(
        private val helper: InviteHelper,
        private val callback: ((InviteInfoEntity) -> Unit)?,
        val activity: Activity
    ) : Consumer<ResponseWrapper<InviteInfoEntity>> {
        override fun accept(t: ResponseWrapper<InviteInfoEntity>?) {
            onInviteInfo(t)
        }

        fun onInviteInfo(c: ResponseWrapper<InviteInfoEntity>?) {
            if (c == null || !c.isSuccess()) {
                return
            }
            // A successful response with null data does nothing. The callback fires before the
            // preference check, so callers get the data even when the dialog is suppressed.
            c.data?.let {
                callback?.invoke(it)
                if (SharedPrefsUtil.getSharedBoolean(
                        MyApplication.getContext(),
                        "KEY_INVITE_DIALOG_SHOW",
                        false)) {
                    return
                }
                // Only this line writes inviteShowing, and it is private. After the first request,
                // later responses in the same process skip the dialog.
                if (it.enable_invited > 0 && it.is_fill_code == 0 && !inviteShowing) {
                    inviteShowing = true // 这个变量是为了保证只弹一次
                    // The layer is kept on the helper. The Provider builds the InviteDialog only
                    // when the layer manager calls get.
                    helper.layer = DialogLayerRequest(UserGuideLayerCallback(it, this))
                    LayerManager.get(activity).add(100, helper.layer)
                }

            }
        }

        private class UserGuideLayerCallback(private val entity: InviteInfoEntity,
            private val callback: InviteInfoCallback) : Provider<Dialog> {
            override fun get(): Dialog {
                return createDialog()
            }

            fun createDialog(): InviteDialog {
                return InviteDialog(callback.activity, entity)
            }
        }


    }

    private var layer: DialogLayerRequest? = null


    fun startCountDown() {
        // The stored count is capped by the H5 time. For example, a default 10000 with an H5 time
        // of 30 gives 30 ticks. A stored 12 with an H5 time of 30 stays 12 and resumes an earlier
        // countdown.
        var toStartInviteTime =
            SharedPrefsUtil.getSharedInt(MyApplication.getContext(), "KEY_INVITE_COUNT_DOWN_TIME", 10000)
        val inviteDialogTime = SharedPrefsUtil.getSharedInt(MyApplication.getContext(), "KEY_INVITE_H5_TIME", 0)
        if (inviteDialogTime <= 0 || toStartInviteTime <= 0) {
            return
        }
        toStartInviteTime = if (toStartInviteTime > inviteDialogTime) inviteDialogTime else toStartInviteTime
        if (toStartInviteTime == 0) {
            return
        }
        mainHandler.removeCallbacksAndMessages(null)
        val countDownTask = InviteCountDownTask(toStartInviteTime)
        // The first tick runs one second later. Each tick decrements and saves the count, so the
        // last write stores 0, and that makes the next startCountDown return early.
        mainHandler.postDelayed(countDownTask, 1000)
    }

    object NoOpErrorConsumer : Consumer<Throwable> {
        private fun onError(t: Throwable) {

        }

        override fun accept(t: Throwable) {
            onError(t)
        }
    }

    private class InviteCountDownTask(private var timeCount: Int) : Runnable {

        override fun run() {
            // Returning here also stops rescheduling, which ends the countdown for good.
            if (inviteDialogDisplayed) {
                return
            }
            --timeCount

            if (KGLog.isDebug()) {
                KGLog.d("toStartInviteTime timeCount :$timeCount")
            }
            SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "KEY_INVITE_COUNT_DOWN_TIME", timeCount)
            if (timeCount > 0) {
                mainHandler.postDelayed(this, 1000)
            }
        }
    }

}
