/*
 * Asks the money presenter to reload repeatedly, comparing each result with the macaron balance
 * cached when start was called. It reports onIncreased as soon as the balance rises, and onStop if
 * it falls or stays level for five results; either outcome clears isRunning.
 */
package com.zaltatro.moe.plan.util

import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.me.logic.MoneyContract
import com.zaltatro.moe.user.MoeUserDao

/**
 * Reloads the balance until the macaron count changes, giving up after [maxCount] unchanged results.
 */
class MacaronCounter(private val moneyLogic: MoneyContract.LoadingMoneyPresenter?) {

    interface MacaronListener {
        fun onIncreased(moneyEntity: MoneyEntity)
        fun onStop()
    }

    var isRunning: Boolean = false
        private set
    private var count: Int = 0
    private val maxCount: Int = 5
    private var startMacaron: Float = 0f

    var listener: MacaronListener? = null
    private var refresh: Boolean = false

    fun start(refresh: Boolean) {
        if (isRunning) return
        isRunning = true
        count = 0
        this.refresh = refresh
        // The baseline comes from the cached money entity, or 0 when none is cached.
        startMacaron = MoeUserDao.getMoneyEntity()?.macaron ?: 0f
        moneyLogic?.setLoading(refresh)
    }

    fun onMoneyChanged(moneyEntity: MoneyEntity) {
        if (!isRunning) return
        // With a baseline of 10, a result of 12 ends with onIncreased and 8 ends with onStop. Five
        // results of 10 in a row end with onStop, each earlier one asking for another load.
        if (moneyEntity.macaron > startMacaron) {
            isRunning = false
            listener?.onIncreased(moneyEntity)
        } else if (moneyEntity.macaron == startMacaron) {
            count++
            if (count >= maxCount) {
                isRunning = false
                listener?.onStop()
            } else {
                moneyLogic?.setLoading(refresh)
            }
        } else {
            isRunning = false
            listener?.onStop()
        }
    }
}
