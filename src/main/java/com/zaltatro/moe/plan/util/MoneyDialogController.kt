/*
 * Shows a PresentDialog with the user's currency and keeps the figures fresh through a money
 * presenter. Balances loaded by the presenter arrive in onMoneyUpdated, which forwards them to a
 * MacaronCounter while it runs and otherwise straight to the dialog. Dismissing the dialog's tip
 * starts the counter; if the counter gives up, the dialog closes and the next showDialog forces a
 * reload. release drops the presenter and the counter, and getMoneyLogic builds a new presenter on
 * the next use.
 */
package com.zaltatro.moe.plan.util

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.SimpleLifecycleObserver
import android.content.Context

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.me.logic.BackupMoneyPresenter
import com.zaltatro.moe.me.logic.MoneyContract
import com.zaltatro.moe.plan.dialog.PresentDialog
import com.zaltatro.moe.plan.entity.ReplyTarget
import com.zaltatro.moe.user.MoeUserDao

class MoneyDialogController {
    private val context: Context
    private var dialog: PresentDialog? = null
    private var moneyLogic: MoneyContract.LoadingMoneyPresenter? = null
    private var moneyCallback: MoneyContract.MoneyView? = null
    private var moneyModel: LoadingView? = null
    private var toastLoader: TitleCallback? = null
    private var macaronCounter: MacaronCounter? = null
    private var planInfo: ReplyTarget? = null
    private var needRefresh: Boolean = false

    var onDismiss: (() -> Unit)? = null

    var dialogListener: PresentDialog.PresentDialogListener? = null

    /**
     * A presenter passed here is used as is; its results reach this controller only when the
     * caller forwards them to onMoneyUpdated.
     */
    constructor(context: Context, moneyLogic: MoneyContract.LoadingMoneyPresenter? = null) {
        this.context = context
        this.moneyLogic = moneyLogic
    }

    /**
     * Ties release to the owner's destroy event; the presenter is built lazily by getMoneyLogic.
     */
    constructor(context: Context, lifecycle: Lifecycle) {
        this.context = context
        lifecycle.addObserver(object : SimpleLifecycleObserver() {
            override fun onDestroy(owner: LifecycleOwner) {
                release()
            }
        })
    }

    private fun getMoneyLogic(): MoneyContract.LoadingMoneyPresenter {
        if (moneyLogic == null) {
            if (moneyModel == null) {
                moneyModel = LoadingDialogController(context)
            }
            if (toastLoader == null) {
                toastLoader = ToastPresenter(context)
            }
            if (moneyCallback == null) {
                moneyCallback = object : MoneyContract.MoneyView {
                    override fun showMoney(money: MoneyEntity) {
                        onMoneyUpdated(money)
                    }
                }
            }
            // The view callback routes every loaded balance into onMoneyUpdated.
            moneyLogic = BackupMoneyPresenter(moneyModel!!, toastLoader!!, moneyCallback!!)
        }
        return moneyLogic!!
    }

    private fun ensureCounter(): MacaronCounter {
        if (macaronCounter == null) {
            macaronCounter = MacaronCounter(getMoneyLogic()).also {
                it.listener = object : MacaronCounter.MacaronListener {
                    override fun onIncreased(moneyEntity: MoneyEntity) {
                        dialog?.updateCurrency(moneyEntity.lolly, moneyEntity.macaron)
                    }

                    override fun onStop() {
                        // Marks the cached balance as stale so the next showDialog reloads it.
                        needRefresh = true
                        dialog?.dismiss()
                    }
                }
            }
        }
        return macaronCounter!!
    }

    fun onMoneyUpdated(money: MoneyEntity) {
        if (macaronCounter?.isRunning == true) {
            macaronCounter?.onMoneyChanged(money)
        } else {
            dialog?.updateCurrency(money.lolly, money.macaron)
        }
    }

    fun setPlanInfo(remark: String?, sort_type: Int, first_tag: String?, second_tag: String?) {
        planInfo = ReplyTarget(remark, sort_type, first_tag, second_tag)
    }

    private fun createDialog(): PresentDialog {
        if (dialog == null) {
            // onDismiss and dialogListener are read only here, so they must be set before the
            // first showDialog; later changes do not reach the dialog.
            dialog = PresentDialog(context).also {
                it.setTipDismissCallback {
                    ensureCounter().start(false)
                }
                it.setDataCallback(onDismiss)
                it.setResultCallback(dialogListener)
            }
        }
        return dialog!!
    }

    fun showDialog(forceRefresh: Boolean = false) {
        if (dialog?.isShowing == true) return
        val showDialog = createDialog()
        val money = MoeUserDao.getMoneyEntity()
        // The cached balance is shown at once when present, while a reload is requested if it is
        // missing, stale or forced.
        if (needRefresh || money == null || forceRefresh) {
            needRefresh = false
            getMoneyLogic().setLoading(true)
        }
        if (money != null) {
            showDialog.updateCurrency(money.lolly, money.macaron)
        }
        showDialog.setPlan(planInfo)
        showDialog.show()
    }

    fun show() {
        showDialog()
    }

    fun release() {
        moneyLogic?.release()
        moneyLogic = null
        macaronCounter = null
    }
}
