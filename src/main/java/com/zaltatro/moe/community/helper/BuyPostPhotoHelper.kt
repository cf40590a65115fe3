/*
 * Runs the purchase of locked post photos with macarons. showBuyDialog checks the cached balance,
 * reloading it first when it is unknown, then opens a dialog whose pay button calls the buy
 * presenter. A successful buy updates the cached balance, closes the dialog and hands the result
 * to the callback. Each money reload either feeds a running MacaronCounter or replays the deferred
 * dialog request, and everything is released when the given lifecycle is destroyed.
 */
package com.zaltatro.moe.community.helper

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.SimpleLifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.view.View
import com.zaltatro.moe.R
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.entity.BuyPostPhotoResult
import com.zaltatro.moe.community.logic.BuyPhotoContract
import com.zaltatro.moe.community.logic.BuyPhotoPresenterImpl
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.me.logic.BackupMoneyPresenter
import com.zaltatro.moe.me.logic.MoneyContract
import com.zaltatro.moe.plan.dialog.BuyImageDialog
import com.zaltatro.moe.plan.entity.PhotoSupportInfo
import com.zaltatro.moe.plan.util.MacaronCounter
import com.zaltatro.moe.user.MoeUserDao

class BuyPostPhotoHelper(private val context: Context, lifecycle: Lifecycle) {

    private val buyPresenter: BuyPhotoContract.BuyPhotoPresenter
    private val moneyPresenter: MoneyContract.LoadingMoneyPresenter

    private var moneyHelper: MacaronCounter? = null
    /**
     * Deferred showBuyDialog call, which onMoneyUpdated runs once after a balance reload when no
     * counter is running.
     */
    private var pendingAction: Runnable? = null
    /**
     * Set when the counter stops, so the next showBuyDialog reloads the balance before reopening.
     */
    private var cancelled = false
    private var dialog: BuyImageDialog? = null
    private var callback: ((BuyPostPhotoResult) -> Unit)? = null

    init {
        val loadingView = LoadingDialogController(context, R.style.new_loding_dim, false)
        val toastPresenter = ToastPresenter(context)

        buyPresenter = BuyPhotoPresenterImpl(object : BuyPhotoContract.BuySuccessListener {
            override fun onSuccess(buyResult: BuyPostPhotoResult) {
                onBuySuccess(buyResult)
            }
        }, loadingView, toastPresenter)

        moneyPresenter = BackupMoneyPresenter(loadingView, toastPresenter, object : MoneyContract.MoneyView {
            override fun showMoney(money: MoneyEntity) {
                onMoneyUpdated(money)
            }
        })

        // Releases the presenters, the dialog and the callback together with the owner.
        lifecycle.addObserver(object : SimpleLifecycleObserver() {
            override fun onDestroy(owner: LifecycleOwner) {
                onDestroy()
            }
        })
    }

    fun setCallback(callback: ((BuyPostPhotoResult) -> Unit)?) {
        this.callback = callback
    }

    fun onDestroy() {
        buyPresenter.cancel()
        moneyPresenter.release()
        dialog?.dismiss()
        dialog = null
        callback = null
    }

    private fun ensureMoneyHelper(): MacaronCounter {
        // Creates the counter on first use and caches it; when it stops, the flow is marked
        // cancelled and the dialog closes.
        return moneyHelper ?: MacaronCounter(moneyPresenter).apply {
            listener = object : MacaronCounter.MacaronListener {
                override fun onIncreased(moneyEntity: MoneyEntity) {
                    dialog?.setMacaron(moneyEntity.macaron)
                }

                override fun onStop() {
                    cancelled = true
                    dialog?.dismiss()
                }
            }

            moneyHelper = this
        }
    }

    fun onBuySuccess(buyResult: BuyPostPhotoResult) {
        // Stores the balance returned with the result in the cached money entity, if one exists,
        // before notifying the callback.
        MoeUserDao.getMoneyEntity()?.macaron = buyResult.macaron

        dialog?.dismiss()
        callback?.invoke(buyResult)
    }

    fun onMoneyUpdated(money: MoneyEntity) {
        // A running counter consumes the update; otherwise the pending dialog request is replayed
        // once and then cleared.
        moneyHelper?.let {
            if (it.isRunning) {
                it.onMoneyChanged(money)
                return
            }
        }

        pendingAction?.run()
        pendingAction = null
    }

    fun showBuyDialog(params: PhotoSupportInfo) {
        val images = params.images
        if (images.isNullOrEmpty()) {
            return
        }

        // -1 marks an unknown balance when no money entity is cached.
        val macaron = MoeUserDao.getMoneyEntity()?.macaron ?: -1f

        // Balance unknown or counting stopped: reload the money first, then show again
        if (cancelled || macaron < 0) {
            cancelled = false
            pendingAction = Runnable { showBuyDialog(params) }
            // The reloaded balance comes back through showMoney to onMoneyUpdated, which replays
            // pendingAction.
            moneyPresenter.setLoading(false)
            return
        }

        pendingAction = null
        dialog?.dismiss()
        dialog = BuyImageDialog(context).apply {
            setPayInfo(params.cover, NumberUtils.formatFloat(params.price), params.getRemainingCount())
            setMacaron(macaron)
            setPayClickListener(View.OnClickListener {
                val macaron = MoeUserDao.getMacaron()
                // Re-reads the balance at click time, and a negative value skips the check and
                // goes on to buy; price 5 with balance 3 shows the top-up toast and pay dialog
                // instead.
                if (macaron >= 0 && params.price > macaron) {
                    "马卡龙不足，请先充值".showToast()
                    showPayDialog()
                    return@OnClickListener
                }
                // Null image ids are sent as empty strings, so the list keeps one entry per image.
                buyPresenter.buy(params.itemId, images.map { it.id ?: "" })
            })
            setPayCallback { ensureMoneyHelper().start(false) }
            show()
        }
    }

}
