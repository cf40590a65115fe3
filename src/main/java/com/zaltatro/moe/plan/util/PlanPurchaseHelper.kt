/*
 * Runs the purchase of plan images. When MoeUserDao holds a balance, buy shows a payment dialog;
 * otherwise it stores a retry of itself and calls setLoading(false) on moneyLogic. onMoneyUpdated
 * either forwards a new balance to a running MacaronCounter or runs that stored retry. A
 * successful buy reaches handleBuyResult, which updates the cached balance, closes the dialog,
 * calls the callback and posts the detail on EventBus. The lifecycle constructor builds both
 * presenters and releases them on destroy; with the other constructor the caller must call
 * release.
 */
package com.zaltatro.moe.plan.util

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.SimpleLifecycleObserver
import android.content.Context
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.me.logic.BackupMoneyPresenter
import com.zaltatro.moe.me.logic.MoneyContract
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.dialog.BuyImageDialog
import com.zaltatro.moe.plan.entity.PhotoSupportInfo
import com.zaltatro.moe.plan.entity.WishPhotoDetailData
import com.zaltatro.moe.plan.entity.WishPhotoDetailHolder
import com.zaltatro.moe.plan.logic.BuyPlanPresenter
import com.zaltatro.moe.plan.logic.WishBuyContract
import com.zaltatro.moe.user.MoeUserDao
import de.greenrobot.event.EventBus

/**
 * 买下图片：余额已知时弹出支付弹窗，否则先刷新余额再弹出
 */
class PlanPurchaseHelper {

    private val context: Context
    /**
     * Either presenter may be null with the first constructor; every call on them uses ?., so a
     * missing presenter turns that step into nothing.
     */
    private val planLogic: WishBuyContract.WishBuyPresenter?
    private val moneyLogic: MoneyContract.LoadingMoneyPresenter?

    constructor(
        context: Context,
        planLogic: WishBuyContract.WishBuyPresenter?,
        moneyLogic: MoneyContract.LoadingMoneyPresenter?
    ) {
        this.context = context
        this.planLogic = planLogic
        this.moneyLogic = moneyLogic
    }

    /**
     * Both view callbacks route back into this helper: a successful buy goes to handleBuyResult
     * and a loaded balance to onMoneyUpdated.
     */
    constructor(context: Context, lifecycle: Lifecycle) {
        this.context = context
        // 两个 presenter 共用同一个加载弹窗和 toast
        val loadingController = LoadingDialogController(context, cancelable = false)
        val toastPresenter = ToastPresenter(context)
        planLogic = BuyPlanPresenter(
            RetrofitApiClient.getInstance().createService(PlanApi::class.java),
            object : WishBuyContract.WishBuyView {
                override fun showBuySuccess(planId: String, buyResult: WishPhotoDetailData) {
                    handleBuyResult(buyResult)
                }
            },
            loadingController,
            toastPresenter
        )
        moneyLogic = BackupMoneyPresenter(
            loadingController,
            toastPresenter,
            object : MoneyContract.MoneyView {
                override fun showMoney(money: MoneyEntity) {
                    onMoneyUpdated(money)
                }
            }
        )
        // Ties release to the owner's destruction, so the dialog and presenters do not outlive it.
        val lc = object : SimpleLifecycleObserver() {
            override fun onDestroy(owner: LifecycleOwner) {
                release()
            }
        }
        lifecycle.addObserver(lc)
    }

    private var buyCallback: ((WishPhotoDetailData) -> Unit)? = null
    private var moneyHelper: MacaronCounter? = null
    private var dialog: BuyImageDialog? = null
    /**
     * Retry of the last buy whose balance was unknown; run at most once by onMoneyUpdated and
     * cleared whenever a dialog is shown.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * Set when the counter stops, so the next buy skips the dialog once and takes the balance
     * branch, which resets it.
     */
    private var skipPrompt = false

    fun setBuyCallback(callback: ((WishPhotoDetailData) -> Unit)?) {
        buyCallback = callback
    }

    /**
     * moneyHelper and pendingRunnable are left untouched.
     */
    fun release() {
        planLogic?.cancel()
        moneyLogic?.release()
        dialog?.dismiss()
        buyCallback = null
    }

    /**
     * Creates the counter on first use and reuses it afterwards: each increase updates the
     * dialog's balance, and stopping sets skipPrompt and closes the dialog.
     */
    private fun ensureMoneyHelper(): MacaronCounter {
        moneyHelper?.let { return it }
        return MacaronCounter(moneyLogic).also { helper ->
            helper.listener = object : MacaronCounter.MacaronListener {
                override fun onIncreased(moneyEntity: MoneyEntity) {
                    dialog?.setMacaron(moneyEntity.macaron)
                }

                override fun onStop() {
                    skipPrompt = true
                    dialog?.dismiss()
                }
            }
            moneyHelper = helper
        }
    }

    /**
     * A null helper makes isRunning == true false, so it falls through to the stored retry.
     */
    fun onMoneyUpdated(money: MoneyEntity) {
        val helper = moneyHelper
        if (helper?.isRunning == true) {
            helper.onMoneyChanged(money)
        } else {
            pendingRunnable?.run()
            pendingRunnable = null
        }
    }

    /**
     * Passing repost = false skips the EventBus post, and a null detail never posts. When
     * MoeUserDao holds no money entity, the balance update is skipped but the rest still runs.
     */
    fun handleBuyResult(buyResult: WishPhotoDetailData, repost: Boolean = true) {
        MoeUserDao.getMoneyEntity()?.macaron = buyResult.coinAmount
        dialog?.dismiss()
        buyCallback?.invoke(buyResult)
        if (repost) {
            buyResult.detail?.let { EventBus.getDefault().post(WishPhotoDetailHolder(it)) }
        }
    }

    /**
     * Ignores requests that are neither a full set nor carry any image.
     */
    fun buy(params: PhotoSupportInfo) {
        val images = params.images
        if (!params.fullSet && images.isNullOrEmpty()) {
            return
        }
        // -1 marks an unknown balance and sends the call to the else branch.
        val myMacaron =
            MoeUserDao.getMoneyEntity()?.macaron ?: -1f
        if (!skipPrompt && myMacaron >= 0) {
            // Drops any stored retry and closes an earlier dialog, so only one is open.
            pendingRunnable = null
            dialog?.dismiss()
            dialog = BuyImageDialog(context).also { dlg ->
                dlg.setPayInfo(
                    params.cover,
                    NumberUtils.formatFloat(params.price),
                    params.getRemainingCount()
                )
                dlg.setMacaron(myMacaron)
                dlg.setPayClickListener {
                    // Rechecks the balance at click time: with price 30 and 20 macaron it shows a
                    // toast and calls showPayDialog instead of buying, while a negative balance
                    // skips the check and lets the purchase through.
                    val macaron = MoeUserDao.getMacaron()
                    if (macaron >= 0 && params.price > macaron) {
                        "马卡龙不足，请先充值".showToast()
                        dlg.showPayDialog()
                        return@setPayClickListener
                    }
                    // Images with a null id are sent as empty strings, and a full set without
                    // images sends an empty list.
                    planLogic?.buy(
                        params.itemId,
                        params.fullSet,
                        images?.map { it.id ?: "" } ?: emptyList()
                    )
                }
                // While the counter runs, onMoneyUpdated forwards balances to it instead of
                // running the stored retry.
                dlg.setPayCallback {
                    ensureMoneyHelper().start(false)
                }
                dlg.show()
            }
        } else {
            // Resets the one-time skip and queues this same request for when a balance arrives.
            skipPrompt = false
            pendingRunnable = Runnable { buy(params) }
            moneyLogic?.setLoading(false)
        }
    }
}
