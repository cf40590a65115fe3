/*
 * Shows a full-screen recharge dialog that lists top-up amounts, lets the user pick a fixed price
 * or type a custom whole-yuan amount, and starts payment through one of two payment SDKs. On
 * creation it asks a lazily built presenter to load the price list, and the presenter answers
 * through the OrderView callbacks. onOrderMessage runs the Alipay flow and onOrderDetailLoaded
 * runs the WeChat flow. Both success paths end in onPaySuccess. The presenter is released and
 * cleared in onStop, and getPresenter builds a fresh one the next time it is needed.
 */
package com.zaltatro.moe.plan.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.dialog.DialogText
import com.zaltatro.moe.common.dialog.InputDialog
import com.zaltatro.moe.common.kotlin.getActivity
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.order.entity.CustomPriceEntity
import com.zaltatro.moe.order.entity.OrderDetail
import com.zaltatro.moe.order.entity.PriceEntity
import com.zaltatro.moe.pay.alipay.AlipayPayer
import com.zaltatro.moe.pay.alipay.PayResult
import com.zaltatro.moe.pay.wxpay.WxPayCallback
import com.zaltatro.moe.pay.wxpay.WxPayer
import com.zaltatro.moe.plan.logic.OrderContract
import com.zaltatro.moe.plan.logic.PlanOrderPresenter
import com.zaltatro.moe.widget.TouchBlocker

class RechargeDialog(context: Context) : BasePaymentDialog(context, R.style.AppCompat_Dialog_FullScreen_NoAnim), OrderContract.OrderView {

    /**
     * Switches between the loading_root view and the content group while the presenter loads data.
     */
    private val loadingController by lazy(LazyThreadSafetyMode.NONE){
        LoadingContentSwitcher(findViewById(R.id.loading_root), findViewById(R.id.group_content))
    }
    /**
     * Error stub shown over the content; tapping it retries loading the price list, through a new
     * presenter if the old one was released.
     */
    private val statusView by lazy(LazyThreadSafetyMode.NONE) {
        TipsStubView(findViewById(R.id.vs_error), findViewById(R.id.group_content)).apply {
            setErrorClickListener(View.OnClickListener { getPresenter().loadOrders() })
        }
    }
    private val progressDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialogController(context)
    }
    private val toaster by lazy(LazyThreadSafetyMode.NONE) {
        ToastPresenter(context)
    }
    /**
     * Nullable because onStop releases it, so it must always be read through getPresenter.
     */
    private var presenter: OrderContract.OrderPresenter? = null

    private var alipayHelper: AlipayPayer? = null
    private var wxPayHelper: WxPayer? = null
    var rechargeSuccessCallback: (() -> Unit)? = null

    override fun getLayoutRes(): Int = R.layout.dialog_recharge

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that the base class's setup runs with the soft-input mode
        // already applied.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        super.onCreate(savedInstanceState)
        getPresenter().loadOrders()
    }

    /**
     * Builds the presenter on first use and caches it, handing it the same lazily created views
     * every time.
     */
    private fun getPresenter(): OrderContract.OrderPresenter {
        return presenter ?: PlanOrderPresenter(this,
                loadingController, statusView, progressDialog, toaster).also {
            presenter = it
        }
    }

    override fun onStop() {
        super.onStop()
        // Release comes before clearing the field, so the next getPresenter call never reuses a
        // released instance.
        presenter?.release()
        presenter = null
    }

    fun showBalance(balance: Float) {
        findViewById<TextView>(R.id.tv_balance)?.apply {
            // %.0f rounds to a whole number, so a balance of 12.6 is shown as 13.
            text = String.format("余额:%.0f马卡龙", balance)
        }
    }

    override fun onOrderListLoaded(list: List<PriceEntity>) {
        // With no adapter yet, the loaded list is dropped.
        adapter?.let {
            val newOrderList = ArrayList<PriceEntity>()
            // On an empty list, only the custom entry is shown. The selection and button
            // text are then left unchanged.
            if (list != null && list.isNotEmpty()) {
                newOrderList.addAll(list)
                // The first fixed price becomes the default selection, and the confirm button
                // shows its fee, e.g. a fee of 6.0 gives "确认充值(6元)" if formatFloat trims the
                // decimals.
                it.selectedPosition = 0

                findViewById<TextView>(R.id.btn_confirm)?.apply {
                    text = String.format("确认充值(%s元)",
                            NumberUtils.formatFloat(newOrderList[0].fee))
                }
            }
            // The trailing entry lets the user enter a custom amount
            newOrderList.add(CustomPriceEntity())
            // The custom-amount entry is always last, so fixed prices keep positions 0..n-1.
            it.replaceAll(newOrderList)
        }
    }

    override fun onOrderMessage(orderId: String, orderInfo: String) {
        // Alipay needs an Activity; if the context does not resolve to one, nothing is paid and no
        // message is shown.
        context.getActivity()?.let {
            // Created once and reused for later payments from this dialog.
            if (alipayHelper == null) {
                alipayHelper = AlipayPayer(it)
            }
            alipayHelper?.pay(orderInfo, object : AlipayPayer.PayCallback {
                override fun onPaySuccess(payResult: PayResult) {
                    onPaySuccess()
                }

                // A pending result is reported to the user the same way as a failure.
                override fun onPayPending(payResult: PayResult) {
                    "支付失败".showToast()
                }

                override fun onPayFailure(payResult: PayResult) {
                    "支付失败".showToast()
                }
            })
        }
    }

    /**
     * Order: notify the caller, toast, close the dialog, then send the local "recharge_suc"
     * broadcast so receivers in this process can refresh.
     */
    private fun onPaySuccess() {
        rechargeSuccessCallback?.invoke()
        "支付成功".showToast()
        dismiss()
        val intent = Intent("recharge_suc")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    override fun onOrderDetailLoaded(orderId: String, params: OrderDetail) {
        if (wxPayHelper == null) {
            wxPayHelper = WxPayer(context)
        }
        wxPayHelper?.pay(params, object : WxPayCallback() {
            override fun onSuccess() {
                onPaySuccess()
            }

            override fun onError(errCode: Int, errMsg: String) {
                "支付失败".showToast()
            }
        })
    }

    override fun initViews() {
        super.initViews()

        // Taps on the outside area cancel the dialog, while TouchBlocker on the content keeps taps
        // inside the panel from reaching it.
        findViewById<View>(R.id.touch_outside).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.content).setOnTouchListener(TouchBlocker())

        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_notice).setOnClickListener(this)
        findViewById<TextView>(R.id.text).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        // The base class handles every click first; the branches below only add behaviour for this
        // dialog's own views.
        super.onClick(v)
        when (v.id) {
            R.id.touch_outside -> if (isShowing) {
                cancel()
            }
            R.id.tv_notice -> {
                StatsReporter.trackClick20127()
                AppNavigator.openRechargeRemindPage(context)
            }
            R.id.text -> AppNavigator.openRechargeRulePage(context)
            R.id.btn_confirm -> {
                onRechargeClick()
            }
        }
    }

    private fun onRechargeClick() {
        adapter?.let {
            val selectedPosition = it.selectedPosition
            // A negative position means nothing is selected yet.
            if (selectedPosition < 0) {
                "请选择充值金额".showToast()
                return
            }

            val item = it.getItem(selectedPosition)
            // The custom entry opens the amount prompt instead of paying right away.
            if (item is CustomPriceEntity) {
                showCustomPriceDialog()
                return
            }
            payItem(item)
        }
    }

    private fun payItem(item: PriceEntity) {
        // Only these two payment choices do anything; any other selectedPayment value ignores the
        // click.
        if (selectedPayment == wechatIndex) {
            getPresenter().confirmOrder(item)
        } else if (selectedPayment == paymentIndex) {
            getPresenter().cancelOrder(item)
        }
    }

    private fun showCustomPriceDialog() {
        DialogText(context.getText(R.string.title_custom_price),
                ContextCompat.getColor(context, R.color.b_color_t1), 17f, true).let {
            val builder = InputDialog(context, R.style.MoeAlertDialog_NoAnim).apply {
                setTitleConfig(it)
                setInputType(InputType.TYPE_CLASS_NUMBER)
                setHintRes(R.string.hint_custom_price)
                addNegativeAction(R.string.action_cancel)
                // dismiss is called only after a valid amount, so every failed check returns after
                // just a toast.
                addPositiveAction(R.string.action_confirm, { dialog, which ->
                    getEditText()?.text?.run {
                        val inputStr = this.toString().trim()
                        // toIntOrNull rejects empty input, decimals and values beyond Int range,
                        // e.g. "" or "99999999999" both give null.
                        val money = inputStr.toIntOrNull()
                        if (money == null) {
                            "请输入正确价格".showToast()
                            return@addPositiveAction
                        }
                        val appConfigEntity = MyApplication.getInstance().appConfigEntity
                        // Both bounds are inclusive: an amount equal to rechargeMin or rechargeMax
                        // passes.
                        if (money < appConfigEntity.rechargeMin) {
                            "不能少于${appConfigEntity.rechargeMin}元哦".showToast()
                            return@addPositiveAction
                        }
                        if (money > appConfigEntity.rechargeMax) {
                            "不能高于${appConfigEntity.rechargeMax}元哦".showToast()
                            return@addPositiveAction
                        }
                        // The custom amount is sent as a one-off CustomPriceEntity with that fee.
                        payItem(CustomPriceEntity(money.toFloat()))
                        dialog.dismiss()
                    }
                })
            }
            builder.show()
        }
    }

    override fun onItemClick(parent: ViewGroup, view: View, position: Int, id: Long) {
        adapter?.let {
            val item = it.getItem(position)
            // The custom entry is never selected, so the selection and button text stay on the
            // previous fixed price.
            if (item is CustomPriceEntity) {
                showCustomPriceDialog()
                return
            }

            it.selectedPosition = position

            findViewById<TextView>(R.id.btn_confirm)?.apply {
                text = String.format("确认充值(%s元)",
                        NumberUtils.formatFloat(item.fee))
            }
        }
    }
}
