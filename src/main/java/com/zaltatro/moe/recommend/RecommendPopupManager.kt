/*
 * Shows at most four top-of-screen popups a day for one tracked activity, alternating between a
 * hot topic and a hot post fetched over Retrofit. init restores the day's counters from shared
 * preferences and hooks the activity lifecycle. setState, onResume and delayed handler messages
 * all lead into checkAndShow. It requires three minutes since init, and after the day's first
 * popup it also requires an HH:00–HH:30 slot between 9:00 and 23:30 with no popup yet in that
 * slot. A successful response is queued as a LayerManager layer, whose onShow calls showPopup to
 * count, display, auto-dismiss and schedule the next check. All of this state lives in the
 * singleton's fields, and the counters are mirrored to preferences keyed by the current day.
 */
package com.zaltatro.moe.recommend

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.SimpleLifecycleObserver
import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.DefaultObserver
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.helper.SwipeTouchListener
import com.zaltatro.moe.common.layer.LayerManager
import com.zaltatro.moe.common.layer.LayerRequest
import com.zaltatro.moe.common.layer.Provider
import com.zaltatro.moe.community.api.CommunityApi
import com.zaltatro.moe.community.entity.HotPostEntity
import com.zaltatro.moe.community.logic.HotPostListUseCase
import com.zaltatro.moe.recommend.ui.HotItemPopup
import com.zaltatro.moe.self.entity.IndexEntity
import com.zaltatro.moe.subject.api.TopicApi
import com.zaltatro.moe.subject.loader.HotTopicUseCase
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import kotlin.Pair

object RecommendPopupManager {

    /**
     * This is the daily cap. Reaching it stops both init and checkAndShow, and a swipe jumps the
     * count straight to it.
     */
    private const val MAX_COUNT = 4
    /**
     * Three minutes in milliseconds (3 × 60 × 1000 = 180000): the minimum time between init and
     * any request.
     */
    private const val SHOW_RATE = 3 * 60 * 1000L
    /**
     * The handler dismisses each shown popup 5000 ms after it appears.
     */
    private const val DISMISS_DELAY = 5 * 1000L
    /**
     * This priority is passed to LayerManager.add for every queued popup layer.
     */
    private const val STUB_SUPPLISER_PRIORITY = 49


    private const val CMD_TOPIC = 0 // 入口展示逻辑为: 话题 -> 帖子 -> 话题 -> 帖子....
    private const val CMD_POST = 1

    private const val MESSAGE_WHAT_DISMISS_POPUP_WINDOW = 0x1
    private const val MESSAGE_WHAT_CHECK_AND_EXECUTE = 0x2

    private var isStarted: Boolean = false
    /**
     * True from onStop until the next onResume. While it is set, showPopup refuses, and onResume
     * uses it to restart checking.
     */
    private var isDismissed: Boolean = false
    private var activityRef: WeakReference<Activity?>? = null
    /**
     * Set when init runs; checkInterval measures the three-minute wait from this time.
     */
    private var openTime: Long = 0L

    private val appContext: Context

    /**
     * Holds CMD_TOPIC or CMD_POST, which picks the request triggerPromotion sends next; it is
     * persisted as recommend_cmd.
     */
    private var command: Int = 0
    private var showCount: Int = 0
    private var lastShowTime: Long = 0L
    /**
     * Set while a topic or post request is in flight, so triggerPromotion sends at most one at a
     * time. Both subscribers clear it in onNext and in onError.
     */
    private var requesting: Boolean = false

    private val handler = PopupHandler()
    private var popupWindow: PopupWindow? = null
    /**
     * Only the values 0 and 1 let popups show; see isStateAllowed.
     */
    private var state = 0


    init {
        appContext = MyApplication.getContext()
    }

    /**
     * Handles two message codes. A dismiss message carries the popup to dismiss in obj, and a
     * check message reruns checkAndShow.
     */
    private class PopupHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_WHAT_DISMISS_POPUP_WINDOW -> {
                    (msg.obj as? PopupWindow)?.dismiss()
                }
                MESSAGE_WHAT_CHECK_AND_EXECUTE -> {
                    checkAndShow()
                }
            }
        }
    }

    fun init(activity: FragmentActivity) {
        // Only one activity is tracked until the observer's onDestroy callback calls reset().
        if (isStarted) {
            return
        }

        this.isStarted = true

        val context = activity.applicationContext

        var now = Date()
        val lastDate = SharedPrefsUtil.getSharedString(context, "recommend_open_date", null)
        // The counters belong to a yyyy-MM-dd day string. A missing stored date (null) is treated
        // as a new day as well.
        if (lastDate != DateTimeUtil.formatDateWith(now, "yyyy-MM-dd")) {
            // 如果不是同一天, 则重置数据.
            SharedPrefsUtil.putSharedString(context, "recommend_open_date", DateTimeUtil.formatDateWith(now, "yyyy-MM-dd"))
            // These setters also update the fields, so this branch leaves showCount at 0, command
            // at CMD_TOPIC and lastShowTime at 0.
            saveShowCount(0)
            saveCommand(CMD_TOPIC)
            saveLastShowTime(0L)
        } else {
            showCount = SharedPrefsUtil.getSharedInt(context, "recommend_show_count", 0)
            command = SharedPrefsUtil.getSharedInt(context, "recommend_cmd", CMD_TOPIC)
            lastShowTime = SharedPrefsUtil.getSharedLong(context, "recommend_last_showtime", 0L)
        }

        // When the cap is already reached, no activity or observer is registered, but isStarted
        // stays true, so later init calls in this process return at once.
        if (showCount >= MAX_COUNT) {
            return
        }

        activityRef = WeakReference(activity)
        this@RecommendPopupManager.openTime = now.time

        activity.lifecycle.addObserver(object : SimpleLifecycleObserver() {
            override fun onResume(owner: LifecycleOwner) {
                // The first resume after init finds isDismissed false and does not check, so the
                // first check after init comes from setState.
                if (isDismissed) {
                    // 从不可见状态返回时重新检查.
                    checkAndShow()
                }
                isDismissed = false
            }

            // Pending checks and auto-dismiss are cleared here, so onResume has to start checking again.
            override fun onStop(owner: LifecycleOwner) {
                this@RecommendPopupManager.isDismissed = true
                popupWindow?.dismiss()
                handler.removeCallbacksAndMessages(null)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                // Clearing the fields here lets a later init track a new activity.
                reset()
            }
        })
    }

    /**
     * Stores the gating state and checks again right away, so switching back to 0 or 1 can show a
     * popup without waiting for a message.
     */
    fun setState(value: Int) {
        this.state = value
        checkAndShow()
    }

    private fun isStateAllowed(): Boolean {
        return state == 0 || state == 1
    }

    /**
     * Gates run in this order: remote config, state, then the daily cap. After that it either
     * waits out the three-minute interval or waits for the next slot.
     */
    private fun checkAndShow() {
        val appConfigEntity = MyApplication.getInstance().appConfigEntity
        if (!appConfigEntity.canShowRecommendPopup()) return
        if (!isStateAllowed()) {
            return
        }

        if (showCount >= MAX_COUNT) {
            return
        }

        if (showCount == 0) {
            // 无论如何, 启动后首次显示为入口展示方式.
            checkInterval()
        } else {
            val slot: Pair<Long, Long>? = findCurrentSlot()
            val lastShowTime = this@RecommendPopupManager.lastShowTime
            // Example: at 10:15 with lastShowTime 9:10, the slot is 10:00–10:30 and 10:00 > 9:10,
            // so checkInterval runs. With lastShowTime 10:05 the slot is already used, so the next
            // check is scheduled for 11:00. Outside every slot, slot is null and it also waits.
            if (slot != null && (slot.first > lastShowTime || lastShowTime > slot.second)) {
                checkInterval()
            } else {
                scheduleNextPopup()
            }
        }
    }

    private fun scheduleNextPopup() {
        // Once the 23:00 slot has started, no later slot exists, so nothing is scheduled; checking
        // resumes only through setState or onResume. Removing the earlier check message keeps just
        // one pending.
        findNextSlot()?.let { slot ->
            val delay: Long = slot.first - System.currentTimeMillis()
            handler.removeMessages(MESSAGE_WHAT_CHECK_AND_EXECUTE)
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_CHECK_AND_EXECUTE, delay)
        }
    }

    private fun checkInterval() {
        // The absolute value keeps the interval non-negative. For example, 60000 ms after init the
        // check is posted again 180000 − 60000 = 120000 ms later.
        val interval = Math.abs(System.currentTimeMillis() - openTime)
        if (interval >= SHOW_RATE) {
            triggerPromotion()
        } else {
            handler.removeMessages(MESSAGE_WHAT_CHECK_AND_EXECUTE)
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_CHECK_AND_EXECUTE, SHOW_RATE - interval)
        }
    }

    /**
     * Builds 15 pairs for today, one per hour from 9 to 23, each running from HH:00:00.000 to
     * HH:30:00.000. The shared Calendar can be reused because each pair's start is read before run
     * moves the minute to 30.
     */
    private fun buildTimeSlots(): List<Pair<Long, Long>> {
        val calendar = Calendar.getInstance()
        return (9..23).map {
            calendar.set(Calendar.HOUR_OF_DAY, it)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.timeInMillis to run {
                calendar.set(Calendar.MINUTE, 30)
                calendar.timeInMillis
            }
        }
    }

    private fun findCurrentSlot(): Pair<Long, Long>? {
        val now: Long = System.currentTimeMillis()
        // Both ends of a slot are inclusive.
        return buildTimeSlots().find { now >= it.first && now <= it.second }
    }

    private fun findNextSlot(): Pair<Long, Long>? {
        val now: Long = System.currentTimeMillis()
        // Returns the first slot that starts at or after now, so a time exactly at HH:00 gives a
        // zero delay.
        return buildTimeSlots().find { now <= it.first }
    }

    /**
     * Preferences are not touched here, so a later init on the same day restores the counters. The
     * command and state fields keep their values.
     */
    private fun reset() {
        isStarted = false
        isDismissed = false
        openTime = 0L
        showCount = 0
        lastShowTime = 0
        activityRef = null
        popupWindow = null
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The field and the preference are written together, as in the other two setters, so in-memory
     * values match what init reloads later the same day.
     */
    private fun saveLastShowTime(value: Long) {
        this.lastShowTime = value
        SharedPrefsUtil.putSharedLong(appContext, "recommend_last_showtime", value)
    }

    private fun saveCommand(value: Int) {
        this.command = value
        SharedPrefsUtil.putSharedInt(appContext, "recommend_cmd", value)
    }

    private fun saveShowCount(count: Int) {
        this.showCount = count
        SharedPrefsUtil.putSharedInt(appContext, "recommend_show_count", count)
    }

    private fun triggerPromotion() {
        // Calls made while a request is in flight are dropped. The command is saved before any
        // response arrives, so a failed request still advances the alternation.
        if (requesting) return

        when (command) {
            CMD_TOPIC -> {
                // 下次弹出帖子.
                requesting = true
                requestSubjectPromotion()
                // 将命令改为帖子.
                saveCommand(CMD_POST)
            }
            CMD_POST -> {
                // 下次弹出话题.
                requesting = true
                requestHotPost()
                // 将命令改为话题.
                saveCommand(CMD_TOPIC)
            }
        }
    }

    private fun requestSubjectPromotion() {
        HotTopicUseCase(
                RetrofitApiClient.getInstance().createService(TopicApi::class.java)
        ).execute(TopicSubscriber())
    }

    private fun requestHotPost() {
        HotPostListUseCase(
                RetrofitApiClient.getInstance().createService(CommunityApi::class.java)
        ).execute(HotPostSubscriber())
    }

    /**
     * Returns false without counting when the activity is gone or stopped, or when the state
     * forbids popups; SupplierPopupLayer then finishes the layer at once.
     */
    private fun showPopup(popup: HotItemPopup): Boolean {
        val decorView: View = activityRef?.get()?.window?.decorView ?: return false
        if (isDismissed || !isStateAllowed()) {
            return false
        }

        // Dismissing a popup that is still visible fires its OnDismissListener, which clears
        // popupWindow before the new popup is stored below.
        popupWindow?.dismiss()

        // The count and time are recorded before display; lastShowTime marks the current slot as
        // used for checkAndShow.
        saveShowCount(showCount + 1)
        saveLastShowTime(System.currentTimeMillis())

        popup.setTouchCallback(object : SwipeTouchListener.SwipeListener {
            override fun onSwipe() {
                // A swipe persists the count at the cap, so no more popups appear for the rest of
                // the day, even after a restart.
                saveShowCount(MAX_COUNT)
                popup.dismiss()
            }
        })

        popup.showAtLocation(decorView, Gravity.TOP, 0, 0)

        this.popupWindow = popup
        scheduleAutoDismiss(popup)

        // 检查下一次.
        scheduleNextPopup()
        return true
    }

    private fun scheduleAutoDismiss(popup: HotItemPopup) {
        handler.removeMessages(MESSAGE_WHAT_DISMISS_POPUP_WINDOW)
        // Any earlier auto-dismiss is dropped. This popup travels in obj, so the handler dismisses
        // this exact instance.
        val message: Message = Message.obtain(handler, MESSAGE_WHAT_DISMISS_POPUP_WINDOW, popup)
        handler.sendMessageDelayed(message, DISMISS_DELAY)
    }

    private class HotPostSubscriber : DefaultObserver<ResponseWrapper<HotPostEntity>>() {

        override fun onNext(t: ResponseWrapper<HotPostEntity>) {
            handleResult(t)
        }

        /**
         * requesting is cleared first, so any result frees the next request. A failed wrapper,
         * null data or a gone activity queues nothing.
         */
        fun handleResult(t: ResponseWrapper<HotPostEntity>) {
            requesting = false

            val activity: Activity = activityRef?.get() ?: return
            val data: HotPostEntity? = if (t.isSuccess()) t.data else null
            if (data != null) {
                // The popup is built inside the provider lambda, so it is created only when the
                // provider is invoked, not here.
                val provider: Provider<HotItemPopup> = Provider {
                    val popup = HotItemPopup(activity)
                    popup.showPost(data)
                    popup
                }
                val mgr = LayerManager.get(activity)

                mgr.add(STUB_SUPPLISER_PRIORITY, SupplierPopupLayer(provider))
            }
        }

        override fun onError(e: Throwable) {
            requesting = false
        }
    }

    /**
     * Works like HotPostSubscriber but fills the popup through showTopic.
     */
    private class TopicSubscriber : DefaultObserver<ResponseWrapper<IndexEntity.Topic>>() {

        override fun onNext(t: ResponseWrapper<IndexEntity.Topic>) {
            handleResult(t)
        }

        fun handleResult(t: ResponseWrapper<IndexEntity.Topic>) {
            requesting = false

            val activity: Activity = activityRef?.get() ?: return
            val data: IndexEntity.Topic? = if (t.isSuccess()) t.data else null
            if (data != null) {
                val provider: Provider<HotItemPopup> = Provider {
                    HotItemPopup(activity).apply {
                        showTopic(data)
                    }
                }

                LayerManager.get(activity).add(STUB_SUPPLISER_PRIORITY, SupplierPopupLayer(provider))
            }
        }

        override fun onError(e: Throwable) {
            requesting = false
        }
    }

    private class SupplierPopupLayer(supplier: Provider<HotItemPopup>) : LayerRequest<HotItemPopup>(supplier),
            PopupWindow.OnDismissListener {

        /**
         * Registering as the dismiss listener ties the end of the layer to the end of the popup.
         * When showPopup refuses, the popup never appears, so notifyFinished is called directly.
         */
        override fun onShow(item: HotItemPopup) {
            item.setOnDismissListener(this)
            if (!showPopup(item)) {
                notifyFinished()
            }
        }

        override fun onDismiss() {
            // Also runs for auto-dismiss, swipe and the lifecycle dismissal in onStop.
            notifyFinished()
            popupWindow = null
        }
    }
}
