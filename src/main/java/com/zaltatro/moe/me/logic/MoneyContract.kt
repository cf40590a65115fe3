/*
 * Declares a view that shows a MoneyEntity and a presenter that loads it, caches it for getMoney
 * and is released when done. LoadingMoneyPresenter adds a loading switch.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.me.entity.MoneyEntity

interface MoneyContract {

    interface MoneyView {
        fun showMoney(money: MoneyEntity)
    }

    interface MoneyPresenter {
        fun load()

        fun release()

        /**
         * Null until the first load succeeds.
         */
        fun getMoney(): MoneyEntity?
    }

    interface LoadingMoneyPresenter : MoneyPresenter {
        /**
         * 显示加载提示
         */
        fun setLoading(loading: Boolean)
    }
}
