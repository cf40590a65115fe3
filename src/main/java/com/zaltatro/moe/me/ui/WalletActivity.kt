/*
 * Runs the wallet screen, which shows the lolly, macaron and donut balances and the card count. A
 * MoneyPresenter is built with a loading/content switcher and an error tip view whose click
 * retries load. The presenter delivers balances back through showMoney. Tapping through to the
 * get-lolly page, or a withdrawal that passes both account checks, marks the balance dirty. When
 * the user comes back, onResume then calls setLoading(true) once. The recharge dialog and the
 * MacaronCounter are created lazily and cached. A successful recharge starts the counter, and from
 * then on it receives each balance that showMoney gets. onDestroy releases the presenter.
 */
package com.zaltatro.moe.me.ui

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatActivity
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.me.logic.MoneyContract
import com.zaltatro.moe.me.logic.MoneyPresenter
import com.zaltatro.moe.plan.dialog.RechargeDialog
import com.zaltatro.moe.plan.util.MacaronCounter
import com.zaltatro.moe.utils.face.FaceVerifyHelper
import com.lihang.ShadowLayout
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

/**
 * Function: 我的钱包
 */
@ContainerOptions(cache = CacheImplementation.SPARSE_ARRAY)
class WalletActivity : BaseCompatActivity(), MoneyContract.MoneyView {

    /**
     * Assigned in onCreate. Every use goes through ?., so a call before then, or after a failed
     * setup, does nothing.
     */
    private var presenter: MoneyContract.LoadingMoneyPresenter? = null

    private var rechargeDialog: RechargeDialog? = null
    private var rechargeLogic: MacaronCounter? = null

    /**
     * Set when leaving for a page that may change the balances, and cleared by the first onResume
     * afterwards, so each return triggers one setLoading(true).
     */
    private var moneyDirty: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatsReporter.trackExposure20051()
        window.setBackgroundDrawable(null)
        // The retry lambda reads the presenter field at click time. So it uses the presenter
        // assigned here, even though the lambda is created while the constructor arguments are
        // still being built.
        presenter = MoneyPresenter(LoadingContentSwitcher(findViewById(R.id.app_loading), findViewById(R.id.content)),
                TipsStubView(findViewById(R.id.vs_error), findViewById(R.id.content)).apply {
                    setErrorClickListener { presenter?.load() }
                }, this)
        presenter?.load()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before calling the presenter, so a second onResume without new
        // navigation does not repeat the call.
        if (moneyDirty) {
            moneyDirty = false
            presenter?.setLoading(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.release()
    }

    override fun initViews() {
        val listener = View.OnClickListener {
            when (it.id) {
                R.id.back_iv -> {
                    onBackPressed()
                }
                R.id.btn_view_bill -> {
                    AppNavigator.openBillPage(this)
                    StatsReporter.trackClick20053()
                }
                R.id.tv_wallet_get_lolly -> {
                    AppNavigator.openH5PageWithDefaultFlag(it.context)
                    StatsReporter.trackTypeClick20052("小圆饼")
                    moneyDirty = true
                }
                R.id.tv_wallet_lolly_expand -> {
                    // The button's selected state stores whether the section is expanded. Each tap
                    // flips it and shows or hides the matching explanation. The macaron and donut
                    // expand buttons use the same pattern.
                    val isExpanded = !it.isSelected
                    it.isSelected = isExpanded
                    findViewById<AppCompatTextView>(R.id.tv_wallet_lolly_explanation).visibility =
                            if (isExpanded) View.VISIBLE else View.GONE
                }
                R.id.content_card -> {
                    // getMoney() can be null before the first load completes. In that case the tap
                    // does nothing and no click is reported.
                    presenter?.getMoney()?.let { money ->
                        StatsReporter.trackClick20086()
                        MyCardActivity.start(it.context, money.taobao)
                    }
                }
                R.id.tv_wallet_donut_withdraw -> {
                    StatsReporter.trackClick20123()
                    // && short-circuits, so the real-name check runs only when the mobile check
                    // passes. The withdraw page opens, and moneyDirty is set, only when both
                    // return true.
                    if (FaceVerifyHelper.checkMobileBound(it.context, getStringRes(R.string.action_withdraw_bind_mobile))
                            && FaceVerifyHelper.checkRealNameBound(it.context, getStringRes(R.string.action_withdraw_auth))) {
                        AppNavigator.openWithdrawPage(this)
                        moneyDirty = true
                    }
                }
                R.id.tv_wallet_macaron_recharge -> {
                    showMacaronRechargeDialog()
                }
                R.id.tv_wallet_macaron_expand -> {
                    val isExpanded = !it.isSelected
                    it.isSelected = isExpanded
                    findViewById<AppCompatTextView>(R.id.tv_wallet_macaron_explanation).visibility =
                            if (isExpanded) View.VISIBLE else View.GONE
                }
                R.id.tv_macaron_rule -> {
                    AppNavigator.openRechargeRulePage(this)
                }
                R.id.tv_wallet_donut_expand -> {
                    val isExpanded = !it.isSelected
                    it.isSelected = isExpanded
                    findViewById<AppCompatTextView>(R.id.tv_wallet_donut_explanation).visibility =
                            if (isExpanded) View.VISIBLE else View.GONE
                }
                R.id.tv_withdraw_rule -> {
                    AppNavigator.openWithdrawRulePage(this)
                }
            }
        }

        findViewById<View>(R.id.back_iv).setOnClickListener(listener)
        findViewById<TextView>(R.id.title_tv).setText(R.string.title_wallet)
        findViewById<TextView>(R.id.btn_view_bill).apply {
            setText(R.string.action_view_bill)
            setOnClickListener(listener)
        }
        findViewById<View>(R.id.tv_wallet_get_lolly).setOnClickListener(listener)
        findViewById<View>(R.id.tv_wallet_lolly_expand).setOnClickListener(listener)
        findViewById<View>(R.id.content_card).setOnClickListener(listener)
        findViewById<View>(R.id.tv_wallet_donut_withdraw).setOnClickListener(listener)
        findViewById<View>(R.id.tv_wallet_macaron_recharge).setOnClickListener(listener)
        findViewById<View>(R.id.tv_wallet_macaron_expand).setOnClickListener(listener)
        findViewById<View>(R.id.tv_macaron_rule).setOnClickListener(listener)
        findViewById<View>(R.id.tv_wallet_donut_expand).setOnClickListener(listener)
        findViewById<View>(R.id.tv_withdraw_rule).setOnClickListener(listener)

        // The rule title is appended in a colored span after the plain explanation string;
        // .toInt() turns the Long color literal into the Int ARGB value the span expects.
        findViewById<AppCompatTextView>(R.id.tv_wallet_donut_explanation).apply {
            text = SpannableStringBuilder(getText(R.string.label_donut_explanation)).append(
                    SpanUtils.buildColorText(0xff5795fe.toInt(), "《甜甜圈提现规则》"))
        }
        findViewById<AppCompatTextView>(R.id.tv_wallet_macaron_explanation).apply {
            text = SpannableStringBuilder(getText(R.string.label_macaron_explanation)).append(
                    SpanUtils.buildColorText(0xff5795fe.toInt(), "《cosama马卡龙充值服务协议》"))
        }
    }

    private fun showMacaronRechargeDialog() {
        StatsReporter.trackClick20124()
        // The first call builds the dialog, attaches the recharge success callback and caches it.
        // Later calls reuse the same dialog, so the callback is set only once.
        val dialog = rechargeDialog ?: let {
            RechargeDialog(this).apply {
                rechargeSuccessCallback = {
                    getRechargeLogic().start(true)
                }
                rechargeDialog = this
            }
        }
        dialog.show()
        // The balance is pushed after show(). If no money has been loaded yet, it shows 0.
        val money = presenter?.getMoney()?.macaron ?: 0f
        dialog.showBalance(money)
    }

    private fun getRechargeLogic(): MacaronCounter {
        // The counter is built on the first successful recharge with the current, possibly null,
        // presenter, then cached for every later recharge.
        return rechargeLogic ?: let {
            MacaronCounter(presenter).apply {
                rechargeLogic = this
            }
        }
    }

    override fun createContetntView(): Int = R.layout.activity_wallet

    override fun showMoney(money: MoneyEntity) {
        // Before any successful recharge there is no counter, so nothing is forwarded.
        rechargeLogic?.onMoneyChanged(money)
        findViewById<TextView>(R.id.tv_wallet_lolly)?.apply {
            // "%.2f" rounds to two decimals, for example 3.456 shows as "3.46". String.format uses
            // the default locale, so the decimal separator can differ between devices.
            text = String.format("%.2f", money.lolly.toDouble())
        }
        findViewById<TextView>(R.id.tv_wallet_macaron)?.apply {
            text = String.format("%.2f", money.macaron.toDouble())
        }
        findViewById<TextView>(R.id.card_num_tv)?.apply {
            text = buildCardNumText(money)
        }
        findViewById<TextView>(R.id.tv_wallet_donut)?.apply {
            text = String.format("%.2f", money.donut.toDouble())
        }
        // A positive donut balance always shows the card. At zero or below, the card shows only
        // when isWithdraw > 0; for example donut 0 with isWithdraw 0 hides it.
        if (money.donut > 0) {
            findViewById<ShadowLayout>(R.id.ll_wallet_donut)?.apply {
                setVisible()
            }
        } else {
            findViewById<ShadowLayout>(R.id.ll_wallet_donut)?.apply {
                visibility = if (money.isWithdraw <= 0) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * 卡券数量，没有卡券时为空串
     */
    private fun buildCardNumText(money: MoneyEntity): String {
        // A null card list counts as 0, just like an empty one.
        val size = money.taobao?.size ?: 0
        val cardNum = if (0 >= size) {
            ""
        } else {
            size.toString()
        }
        return cardNum
    }
}
