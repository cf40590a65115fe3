/*
 * A process-wide singleton that decides whether to show a rating dialog for the current user key.
 * onKeyChanged clears both flags and, when the calling thread's message queue next goes idle,
 * queries the stored record on the io scheduler. insertRecord and dispatchRecord then set
 * isReadShow from that record. updateEligibility can set isNeedShow only once isReadShow is true,
 * so it must be called after the record loads. scheduleShow posts the dialog after one second when
 * both flags hold, and clears them so the dialog shows once per load. The dialog callbacks persist
 * the user's choice on the io scheduler.
 */
package com.zaltatro.moe.ratingguide

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.os.MessageQueue
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.common.database.AppDatabase
import com.zaltatro.moe.common.layer.DialogLayerRequest
import com.zaltatro.moe.common.layer.LayerManager
import com.zaltatro.moe.common.layer.Provider
import com.zaltatro.moe.ratingguide.dao.RatingRecordDao
import com.zaltatro.moe.ratingguide.b.RatingRecord
import com.zaltatro.moe.ratingguide.c.RatingGuideDialog
import com.zaltatro.moe.utils.AppMarketUtils
import io.reactivex.MaybeObserver
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import java.util.Calendar
import java.util.Date

object RatingGuideManager {
    private val appContext = MyApplication.getContext()
    /**
     * Initialised on first use without locking.
     */
    private val dao: RatingRecordDao by lazy(LazyThreadSafetyMode.NONE) {
        AppDatabase.getDatabase(appContext).ratingGuideDao
    }

    private var mainHandler = MyApplication.getInstance().mainHandler

    private var disposable: Disposable? = null
    /**
     * Volatile because the query callbacks write these flags on an io thread while the main thread
     * reads them.
     */
    @Volatile
    private var isReadShow: Boolean = false
    @Volatile
    private var isNeedShow: Boolean = false
    /**
     * The dialog callbacks read this when tapped rather than capturing it, so they use whatever
     * key is current at that moment.
     */
    private var currentKey: String? = null
    /**
     * Kept so that a new schedule can cancel a delayed show that has not run yet.
     */
    private var runnable: Runnable? = null

    fun scheduleShow(act: Activity?) {
        if (isReadShow && isNeedShow && act != null && !act.isDestroyed) {
            // The flags are cleared before posting, so repeated calls during the delay do not
            // queue a second show.
            isNeedShow = false
            isReadShow = false
            runnable?.let { mainHandler.removeCallbacks(it) }
            runnable = Runnable {
                // Cleared first because the runnable is already running and must not be removed by
                // a later schedule.
                runnable = null
                // The activity may have been destroyed during the one-second delay.
                if (act.isDestroyed) {
                    return@Runnable
                }
                val request = DialogLayerRequest(object: Provider<Dialog> {
                    override fun get(): Dialog {
                        val dialog = RatingGuideDialog(act)
                        dialog.setCallback(object : RatingGuideDialog.Callback {
                            // A feedback tap also records a close before navigating.
                            override fun onFeedback() {
                                onClose()
                                AppNavigator.requestPermissionsThenFeedback(act)
                            }

                            // Writes an update for the existing record with true and today's date,
                            // fire-and-forget on io, then opens the market for this package.
                            override fun onRate() {
                                val uid = currentKey
                                if (uid != null) {
                                    Observable.fromCallable {
                                        val date = DateTimeUtil.formatDateWith(Date(), "yyyy-MM-dd")
                                        dao.updateRecordByUId(uid, true, date)
                                    }.subscribeOn(Schedulers.io()).subscribe()
                                    AppMarketUtils.openAppMarket(act, act.packageName, false)
                                }
                            }

                            // Inserts rather than updates, with true and today's date.
                            override fun onClose() {
                                val uid = currentKey
                                if (uid != null) {
                                    Observable.fromCallable {
                                        val date = DateTimeUtil.formatDateWith(Date(), "yyyy-MM-dd")
                                        dao.insertRecordByUId(uid, true, date)
                                    }.subscribeOn(Schedulers.io()).subscribe()
                                }
                            }

                        })
                        return dialog
                    }
                })
                LayerManager.get(act).add(48, request)
            }
            mainHandler.postDelayed(runnable!!, 1000)
        }
    }

    /**
     * isNeedShow ends up true only for platforms 1 to 4, and only when a loaded record already set
     * isReadShow. For example, platform 5 gives false, and platform 2 gives false while isReadShow
     * is false.
     */
    fun updateEligibility(platform: Int) {
        if (!isReadShow) {
            isNeedShow = false
            return
        }
        isNeedShow = platform == 1 || platform == 2 || platform == 3 || platform == 4
    }

    fun onKeyChanged(uid: String?) {
        // A null key or a repeat of the current key is ignored, so the same user is not reloaded.
        if (uid != null && uid != currentKey) {
            isReadShow = false
            isNeedShow = false
            currentKey = uid
            // Disposes the previous key's pending query so its result cannot set flags for the new
            // key.
            if (disposable != null) {
                disposable!!.dispose()
            }
            // Uses the calling thread's queue, so that thread must have a Looper.
            val looper = Looper.myQueue()
            val idleHandler = MessageQueue.IdleHandler {
                // Skips the query if the key changed before the queue went idle. Returning false
                // removes the handler after a single run.
                if (uid != currentKey) return@IdleHandler false
                val observer = object : MaybeObserver<RatingRecord?>{
                    // An empty Maybe means no record is stored yet, so one is created.
                    override fun onComplete() {
                        insertRecord(uid)
                    }

                    override fun onSuccess(t: RatingRecord) {
                        dispatchRecord(t)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                }
                // There is no observeOn, so the observer callbacks, including the dao writes in
                // insertRecord and dispatchRecord, run on the io thread.
                dao.queryRecord(uid).subscribeOn(Schedulers.io()).subscribe(observer)
                false
            }
            looper.addIdleHandler(idleHandler)
        }
    }

    private fun insertRecord(uid: String) {
        val date = DateTimeUtil.formatDateWith(Date(), "yyyy-MM-dd")
        // Uses the same version constant that dispatchRecord compares against, both booleans
        // false, and today as both dates. isReadShow stays false, so a brand-new record never
        // prompts right away.
        val record = RatingRecord(uid, 11550, false, false, date, date)
        dao.insertRecord(record)
        isReadShow = false
    }

    private fun dispatchRecord(record: RatingRecord) {
        // A rejection saved under an older versionCode, for example 11000, is cleared and
        // createdAt restarts at today. The prompt then waits another three days instead of showing
        // now.
        if (record.rejected && record.versionCode < 11550) {
            val date = DateTimeUtil.formatDateWith(Date(), "yyyy-MM-dd")
            dao.updateRecord(record.copy(rejected = false, createdAt = date))
            isReadShow = false
            return
        }
        isReadShow = isEligible(record)
    }

    /**
     * True only for records that are neither rated nor rejected and were created at least three
     * days ago. yyyy-MM-dd strings compare in date order, so a record created exactly three days
     * ago passes and one created two days ago fails.
     */
    private fun isEligible(record: RatingRecord?): Boolean {
        if (record != null && !record.rated && !record.rejected) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, -3)
            val tFindAusPostDates = DateTimeUtil.formatDateWith(calendar.time, "yyyy-MM-dd")
            if (record.createdAt.compareTo(tFindAusPostDates) <= 0) {
                return true
            }
        }
        return false
    }

}
