/*
 * Loads pages of WeiboEntity for a start–end date window through MoveListRequest. loadPage stores
 * the page and size, which the refresh timer reuses and parsing checks. On page 1 the server's
 * extra info sets minTime and maxTime and either replaces or clamps the window, depending on
 * timeRangeSet. While autoRefresh is on, a main-looper Handler reloads the same page until a reply
 * switches it off or release clears its messages.
 */
package com.zaltatro.moe.me.logic

import android.os.Handler
import android.os.Looper
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.google.gson.JsonSyntaxException
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.me.entity.WeiboEntity
import com.zaltatro.moe.me.entity.WeiboExtraInfoEntity
import com.zaltatro.moe.me.entity.WeiboListResultEntity
import com.zaltatro.moe.me.request.MoveListRequest
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class WeiboListLoader(tag: String, callback: BaseLogic.LogicCallback) : JsonListLoader<WeiboEntity>(tag, callback) {

    companion object {
        const val MSG_WEIBO_EXTRA_INFO = 1001
        const val MSG_AUTO_REFRESH_ON = 1002
        const val MSG_AUTO_REFRESH_OFF = 1004
        /**
         * Delay in milliseconds for sendEmptyMessageDelayed, so pages reload every 10 seconds
         * while auto-refresh is on.
         */
        const val AUTO_REFRESH_INTERVAL = 10000
    }

    /**
     * Both setters flag timeRangeSet, so any assignment, internal ones included, counts as a
     * manual choice unless the flag is cleared afterwards.
     */
    var startTime: Date = Date()
        set(value) {
            field = value
            timeRangeSet = true
        }
    var endTime: Date = Date()
        set(value) {
            field = value
            timeRangeSet = true
        }
    lateinit var minTime: Date
        private set
    lateinit var maxTime: Date
        private set
    private var extraInfo: WeiboExtraInfoEntity? = null
    private var page: Int = 0
    private var pageSize: Int = 0
    private var timeRangeSet: Boolean = false
    private var refreshHandler: Handler? = null
    /**
     * Setting true reschedules the timer; setting false cancels only the pending what=1 message
     * and keeps the handler for reuse.
     */
    private var autoRefresh: Boolean = false
        set(value) {
            field = value
            if (value) {
                startRefreshTimer()
            } else {
                refreshHandler?.removeMessages(1)
            }
        }

    init {
        resetTimeRange()
    }

    fun resetTimeRange() {
        // default time range
        val calendar = Calendar.getInstance()
        endTime = calendar.time
        val appConfigEntity = MyApplication.getInstance().appConfigEntity
        calendar.add(Calendar.YEAR, -appConfigEntity.block_move_weibo_year)
        startTime = calendar.time
        minTime = startTime
        maxTime = endTime
        // 默认时间范围不算手动选择
        timeRangeSet = false
    }

    fun loadPage(page: Int, pageSize: Int) {
        this.page = page
        this.pageSize = pageSize
        // 325100 is the tag echoed back to onSuccess, which handles only replies carrying it.
        MoveListRequest.requestMoveList(startTime, endTime, page, pageSize, 325100, tag, this)
    }

    override fun onSuccess(data: JSONObject?, tag: Int) {
        when (tag) {
            325100 -> {
                // A null body yields -1 and falls into the else branch, which still passes null to
                // super.onSuccess.
                val statusCode = if (data != null) data.optInt("status_code", -1) else -1
                when (statusCode) {
                    100047 -> {
                        autoRefresh = true
                        val msgData = UIGeter()
                        msgData.message = data?.getString("message")
                        notifyResult(msgData, MSG_AUTO_REFRESH_ON)
                        return
                    }
                    100048 -> {
                        autoRefresh = false
                        val msgData = UIGeter()
                        msgData.message = data?.getString("message")
                        notifyResult(msgData, MSG_AUTO_REFRESH_OFF)
                        return
                    }
                    else -> {
                        // Any other reply turns polling off, so the timer keeps running only while
                        // replies keep returning 100047.
                        autoRefresh = false
                        super.onSuccess(data, tag)
                        // Extra info captured while parsing page 1 is sent once and then cleared,
                        // so it is not sent again.
                        if (page == 1 && extraInfo != null) {
                            val msgData = UIGeter()
                            msgData.returnObject = extraInfo
                            notifyResult(msgData, MSG_WEIBO_EXTRA_INFO)
                            extraInfo = null
                        }
                    }
                }
            }
        }
    }

    override fun parseItemsFromJson(jsonStr: String, data: UIGeter): ArrayList<WeiboEntity>? {
        try {
            val feedsResultEntity = GsonUtils.getGson().fromJson(jsonStr, WeiboListResultEntity::class.java)
            if (page == 1) {
                extraInfo = null
                if (feedsResultEntity.extra != null) {
                    extraInfo = feedsResultEntity.extra
                    minTime = extraInfo!!.startDate
                    maxTime = extraInfo!!.endDate
                    // For a user-picked window, a start outside [minTime, maxTime] becomes minTime
                    // and an end outside it becomes maxTime; in-range values are kept.
                    if (timeRangeSet) {
                        // 当用户手动选择时间改变时，可能存在选择当前页面以前的时间段，这时要延用extraInfo返回的时间修正时间范围
                        if (startTime < minTime || startTime > maxTime) {
                            startTime = minTime!!
                        }
                        if (endTime < minTime || endTime > maxTime) {
                            endTime = maxTime!!
                        }
                    } else {
                        // 未手动选择时，直接使用服务端返回的时间范围
                        startTime = minTime!!
                        endTime = maxTime!!
                        // The setters just set timeRangeSet to true, so it is cleared again to
                        // keep the server window from counting as a manual choice.
                        timeRangeSet = false
                    }
                }
            }
            // A missing list gives an empty result, so null comes back only after a JSON syntax
            // error.
            return ArrayList(feedsResultEntity.list ?: emptyList())
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            notifyError(getString(R.string.server_err), 32501)
        }

        return null
    }

    private fun startRefreshTimer() {
        if (refreshHandler == null) {
            // Created once and reused, the callback consumes only what=1 and returns false for
            // other messages. Each tick reloads the stored page and schedules the next tick only
            // while autoRefresh is still true.
            refreshHandler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
                when (msg.what) {
                    1 -> {
                        if (autoRefresh) {
                            loadPage(page, pageSize)
                            refreshHandler?.run {
                                removeMessages(1)
                                sendEmptyMessageDelayed(1, AUTO_REFRESH_INTERVAL.toLong())
                            }
                        }
                    }
                    else -> return@Callback false
                }
                return@Callback true
            })
        }
        // Removing any pending tick before posting keeps one tick queued even when 100047 replies
        // arrive repeatedly.
        refreshHandler?.run {
            removeMessages(1)
            sendEmptyMessageDelayed(1, AUTO_REFRESH_INTERVAL.toLong())
        }
    }

    override fun release() {
        super.release()
        // A null token removes every pending callback and message, which stops the refresh loop on
        // release.
        refreshHandler?.removeCallbacksAndMessages(null)
    }

}
